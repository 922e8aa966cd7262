/*
 * Stand-in for the OUYA console SDK's Purchasable (billing service, not served):
 * a request to buy a product, with an order id of its own.
 */
package tv.ouya.console.api;

import java.util.UUID;

public class Purchasable
{
	private final String mProductId;
	private final String mOrderId = UUID.randomUUID().toString();

	public Purchasable(String productId)
	{
		mProductId = productId;
	}

	public String getProductId()
	{
		return mProductId;
	}

	public String getOrderId()
	{
		return mOrderId;
	}
}
