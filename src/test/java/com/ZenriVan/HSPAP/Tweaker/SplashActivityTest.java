/*
 * Robolectric tests of the splash screen. Each test builds SplashActivity, advances the main
 * looper's clock with idle, then checks which activity was started, whether the splash is
 * finishing, and the interstitial counter in default shared preferences. The count helpers write
 * and read that counter, and adsOn turns both ad preferences on. Preferences are written before
 * each activity is built, so its launch sees them.
 */
package com.ZenriVan.HSPAP.Tweaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.ZenriVan.HSPAP.Tweaker.Base.Constants;

import java.time.Duration;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);

	private static void idle(long millis)
	{
		// idleFor runs the posted and delayed main-thread tasks that fall within the span, so the
		// splash timers fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void count(int count)
	{
		sPref.edit().putInt(Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT_COUNT, count).commit();
	}

	private int count()
	{
		// The -1 default tells an absent counter apart from any count these tests store.
		return sPref.getInt(Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT_COUNT, -1);
	}

	private void adsOn()
	{
		sPref.edit().putBoolean(Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT, true)
				.putBoolean(Constants.PREFERENCES_SHOW_BANNER_ADVERTISEMENT, true).commit();
	}

	private static void assertOpensContent(SplashActivity splash)
	{
		// getNextStartedActivity consumes the intent it returns. If nothing was started, the next
		// line throws a NullPointerException instead of failing the assertion.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchFadesInTheHandThenOpensContentWithTheCounterReset()
	{
		count(3);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		View hand = splash.findViewById(R.id.hand);
		assertEquals(View.INVISIBLE, hand.getVisibility());
		// At 250 ms the hand is shown but nothing has been started yet. The further 1000 ms, 1250
		// ms in all, reaches the content launch.
		idle(250);
		assertEquals(View.VISIBLE, hand.getVisibility());
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(1000);
		assertOpensContent(splash);
		assertEquals(0, count());
	}

	@Test
	public void pausedSplashOpensNothing()
	{
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// Pausing before the clock advances checks that the delayed launch does not happen while
		// paused.
		controller.pause();
		idle(2000);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void splashThatIsNotTheTaskRootFinishesAtOnce()
	{
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class);
		// This must be set before create, because the splash decides to finish during creation.
		shadowOf(controller.get()).setIsTaskRoot(false);
		controller.create();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void interstitialIsShownAndClosedThenCountedBeforeContentOpens()
	{
		adsOn();
		count(4);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(1250);
		assertOpensContent(splash);
		// The counter goes from 4 to 5 only after the ad is shown and closed.
		assertEquals(5, count());
	}

	@Test
	public void failedInterstitialStillOpensContentWithoutCounting()
	{
		adsOn();
		count(4);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the interstitial's load fails, so the counter stays at 4.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle(1250);
		assertOpensContent(splash);
		assertEquals(4, count());
	}
}
