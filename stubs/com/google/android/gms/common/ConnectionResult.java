/*
 * Stand-in for Google Play services, which no reachable registry serves: only the members that the
 * app calls, showing no ads and reaching no network.
 */
package com.google.android.gms.common;

public class ConnectionResult
{
	public static final int SUCCESS = 0;
}
