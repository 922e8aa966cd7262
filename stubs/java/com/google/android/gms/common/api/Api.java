/*
 * Stand-in for Google Play services' Api (the sign-in service's API token, not served): an API a client asks for.
 */
package com.google.android.gms.common.api;

public final class Api
{
}
