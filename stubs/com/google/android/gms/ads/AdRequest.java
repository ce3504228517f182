/*
 * Stand-in for Google Play services, which no reachable registry serves: only the members that the
 * app calls, showing no ads and reaching no network.
 */
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest
{
	public static class Builder
	{
		/**
		 * Targeting only: the stand-in serves no ads to target.
		 */
		public Builder setLocation(Location location)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
