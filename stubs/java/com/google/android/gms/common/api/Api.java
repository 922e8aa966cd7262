/*
 * Stand-in for Google Play services' Api (the sign-in service's API token, not served): names an API a client asks for.
 */
package com.google.android.gms.common.api;

public final class Api
{
	private final String mName;

	public Api(String name)
	{
		mName = name;
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
