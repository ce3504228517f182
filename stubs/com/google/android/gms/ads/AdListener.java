/*
 * Stand-in for Google Play services, which no reachable registry serves: only the members that the
 * app calls, showing no ads and reaching no network.
 */
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdClosed()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdLoaded()
	{
	}
}
