/*
 * Stand-in for Google Play services, which no reachable registry serves: only the members that the
 * app calls, showing no ads and reaching no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner's place that shows nothing.
 */
public class AdView extends View
{
	public AdView(Context context)
	{
		super(context);
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdSize(AdSize adSize)
	{
	}

	/**
	 * Requests nothing; Play services fetches a banner.
	 */
	public void loadAd(AdRequest request)
	{
	}

	public void pause()
	{
	}

	public void resume()
	{
	}

	public void destroy()
	{
	}
}
