/*
 * Stand-in for Google Play services, which no reachable registry serves: only the members that the
 * app calls, showing no ads and reaching no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads at once, on the main thread, when the device is online, and fails to load when it is not; a
 * shown ad stands for one that the user closes at once.
 */
public class InterstitialAd
{
	private static final int ERROR_CODE_NETWORK_ERROR = 2;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener = new AdListener()
	{
	};
	private boolean loaded;

	public InterstitialAd(Context context)
	{
		this.context = context;
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		this.listener = listener;
	}

	public void loadAd(AdRequest request)
	{
		ConnectivityManager connectivity =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo network = connectivity.getActiveNetworkInfo();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (network == null || !network.isConnected())
				{
					listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
					return;
				}
				loaded = true;
				listener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		loaded = false;
		// Called even when nothing loaded; Play services then shows nothing and calls no listener.
		listener.onAdClosed();
	}
}
