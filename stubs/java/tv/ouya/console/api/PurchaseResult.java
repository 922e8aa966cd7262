/*
 * Stand-in for the OUYA console SDK's PurchaseResult (billing service, not served): the store's answer to an order.
 */
package tv.ouya.console.api;

public class PurchaseResult
{
	private final String mOrderId;
	private final String mProductIdentifier;

	public PurchaseResult(String orderId, String productIdentifier)
	{
		mOrderId = orderId;
		mProductIdentifier = productIdentifier;
	}

	public String getOrderId()
	{
		return mOrderId;
	}

	public String getProductIdentifier()
	{
		return mProductIdentifier;
	}
}
