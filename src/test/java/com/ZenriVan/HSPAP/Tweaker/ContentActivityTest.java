/*
 * Drives ContentActivity under Robolectric. Each test builds the activity with setup, idles the
 * main looper so pending fragment transactions and delayed work run, then checks the frame's
 * fragment type and the action bar title. The menu test walks settings, guide and task by item id.
 * The buy test seeds preferences so the ad dialog opens on start, taps its buy row, expects that
 * dialog closed and a new one shown, and checks the intent its positive button starts.
 */
package com.ZenriVan.HSPAP.Tweaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ZenriVan.HSPAP.Tweaker.Base.Constants;
import com.ZenriVan.HSPAP.Tweaker.Fragments.GuideFragment;
import com.ZenriVan.HSPAP.Tweaker.Fragments.SettingsFragment;
import com.ZenriVan.HSPAP.Tweaker.Fragments.TaskFragment;

import java.time.Duration;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest
{
	private final Application context = RuntimeEnvironment.getApplication();

	private static void idle()
	{
		// The main looper is paused under Robolectric; idleFor moves its clock 500 ms ahead and
		// runs every task due by then, delayed posts included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void assertScreen(ContentActivity activity, Class<?> screen, int title)
	{
		assertTrue(screen.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
		// Each screen is expected to set the action bar title from the same string resource as its
		// menu item.
		assertEquals(activity.getString(title), activity.getSupportActionBar().getTitle());
	}

	@Test
	public void menuOpensTheSettingsGuideAndTaskScreens()
	{
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		idle();
		assertScreen(activity, TaskFragment.class, R.string.task);
		// Item id 1 is the settings entry; ids must match the activity's menu constants.
		shadowOf(activity).clickMenuItem(1);
		idle();
		assertScreen(activity, SettingsFragment.class, R.string.settings);
		shadowOf(activity).clickMenuItem(2);
		idle();
		assertScreen(activity, GuideFragment.class, R.string.guide);
		shadowOf(activity).clickMenuItem(0);
		idle();
		assertScreen(activity, TaskFragment.class, R.string.task);
	}

	@Test
	public void buyRowClosesTheAdDialogAndTheBuyButtonOpensTheStorePage()
	{
		// An interstitial count of 5 with interstitials and banners on is what makes the task
		// screen open its ad dialog at start, as TaskFragmentTest also expects.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT_COUNT, 5)
				.putBoolean(Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT, true)
				.putBoolean(Constants.PREFERENCES_SHOW_BANNER_ADVERTISEMENT, true).commit();
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		idle();
		// The ad dialog is the most recent one because it opens during setup and nothing else has
		// shown a dialog yet.
		Dialog adDialog = ShadowDialog.getLatestDialog();
		adDialog.findViewById(R.id.make_buy_no_ad).performClick();
		idle();
		assertFalse(adDialog.isShowing());

		AlertDialog buyDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotSame(adDialog, buyDialog);
		assertTrue(buyDialog.isShowing());
		buyDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The package id comes from the app under test, so this string changes if the package
		// does.
		assertEquals("market://details?id=com.ZenriVan.HSPAP.Tweaker", store.getDataString());
	}
}
