/*
 * Splash screen that fades in a hand image 250 ms after each resume and at 1250 ms either opens
 * ContentActivity or first loads a full-screen interstitial ad. The ad path needs both the
 * interstitial and banner flags true and a SUCCESS status from Google Play Services; the ad
 * listener then opens ContentActivity on close or on load failure. onResume posts both runnables
 * on the shared handler, and onPause cancels them and clears isUserStillInApp, so leaving the
 * screen halts navigation and keeps a late-loading ad hidden.
 */
package com.ZenriVan.HSPAP.Tweaker;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.ZenriVan.HSPAP.Tweaker.Base.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;

public class SplashActivity extends Activity
{

	ImageView hand;
	private final Handler handler = new Handler();
	/**
	 * onAdLoaded reads this flag, so an ad that finishes loading after the user left is not shown.
	 */
	boolean isUserStillInApp = true;
	SharedPreferences sPref;
	private InterstitialAd interstitial;

	Runnable showAnim = new Runnable()
	{
		@Override
		public void run()
		{
			Animation showHand = AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.fade_in_hand);
			hand.setVisibility(View.VISIBLE);
			hand.startAnimation(showHand);
		}
	};
	/**
	 * Example: with default flags (both false) the else branch runs, stores counter 0 and opens
	 * ContentActivity.
	 */
	Runnable startApp = new Runnable()
	{
		@Override
		public void run()
		{
			if (sPref.getBoolean(Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT, Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT_DEFAULT) &&
					sPref.getBoolean(Constants.PREFERENCES_SHOW_BANNER_ADVERTISEMENT, Constants.PREFERENCES_SHOW_BANNER_ADVERTISEMENT_DEFAULT) &&
				isGooglePlayServicesAvailable(getApplicationContext()))
			{
				loadAndSetupInterstitialAD();
			}
			else
			{
				sPref.edit().putInt(
						Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT_COUNT,
						Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT_COUNT_DEFAULT).commit();
				showContentActivity();
			}
		}
	};

	public boolean isGooglePlayServicesAvailable(Context context)
	{
		// Starts true, so an exception from the check is logged and counted as available; only a
		// non-SUCCESS status gives false.
		boolean googlePlayAvailable = true;
		try
		{
			int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
			if (status != ConnectionResult.SUCCESS) googlePlayAvailable = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return googlePlayAvailable;
	}

	@SuppressWarnings ("deprecation")
	public void loadAndSetupInterstitialAD()
	{
		try
		{
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			try
			{

				// Location is optional: a missing last fix or a failing lookup only leaves it off
				// the request, which is still built and loaded.
				LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
				Location locationNetwork = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if (locationNetwork != null)
					adRequestBuilder.setLocation(locationNetwork);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			AdRequest adRequest = adRequestBuilder.build();
			interstitial.setAdListener(new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					// Counts closed interstitials across launches, e.g. a stored 2 becomes 3,
					// before moving on.
					int counter = sPref.getInt(Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT_COUNT,
							Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT_COUNT_DEFAULT);
					sPref.edit().putInt(
							Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT_COUNT,
							++counter).commit();
					showContentActivity();
				}

				@Override
				public void onAdFailedToLoad(int i)
				{
					// A failed load still moves on, without changing the counter, so the user is
					// not left on the splash.
					showContentActivity();
				}

				@Override
				public void onAdLoaded()
				{
					if (interstitial != null && interstitial.isLoaded())
					{
						if (isUserStillInApp)
						{
							interstitial.show();
						}
					}
				}
			});
			interstitial.loadAd(adRequest);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A launch into an existing task closes this extra splash; finishing inside onCreate skips
		// onResume, so hand and sPref stay unset only on a path that never uses them.
		if (!isTaskRoot())
		{
			finish();
		}
		else
		{
			sPref = PreferenceManager.getDefaultSharedPreferences(this);
			setContentView(R.layout.activity_splash_screen);
			hand = (ImageView) findViewById(R.id.hand);
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();

		isUserStillInApp = false;
		// Without this, the animation and navigation could fire while paused; onResume reposts
		// both and restarts the full delay.
		handler.removeCallbacks(showAnim);
		handler.removeCallbacks(startApp);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		isUserStillInApp = true;
		hand.setVisibility(View.INVISIBLE);
		handler.postDelayed(showAnim, 250L);
		handler.postDelayed(startApp, 1250L);
	}


	public void showContentActivity()
	{
		startActivity(new Intent(this, ContentActivity.class));
		// finish removes the splash, so going back from ContentActivity does not return here.
		finish();
	}
}
