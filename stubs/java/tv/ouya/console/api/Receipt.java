/*
 * Stand-in for the OUYA console SDK's Receipt (billing service, not served): a product the player bought.
 */
package tv.ouya.console.api;

public class Receipt
{
	private final String mIdentifier;

	public Receipt(String identifier)
	{
		mIdentifier = identifier;
	}

	public String getIdentifier()
	{
		return mIdentifier;
	}
}
