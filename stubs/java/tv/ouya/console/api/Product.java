/*
 * Stand-in for the OUYA console SDK's Product (billing service, not served): a product of the store.
 */
package tv.ouya.console.api;

public class Product
{
	private final String mIdentifier;

	public Product(String identifier)
	{
		mIdentifier = identifier;
	}

	public String getIdentifier()
	{
		return mIdentifier;
	}
}
