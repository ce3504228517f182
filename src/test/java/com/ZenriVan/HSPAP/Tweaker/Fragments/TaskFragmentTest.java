/*
 * Tests the task screen inside ContentActivity. serviceRuns sets what the shadow ActivityManager
 * lists as running, since the screen decides on or off from that list and Robolectric lists
 * nothing by itself. Looks are read from view alpha: exactly one of the three slogans is at 1, and
 * the error view is at 1 only with the error slogan. Other tests cover the transition lock toasts,
 * status broadcasts, the status request on resume, the pre-API-12 visibility path, the ad dialog
 * driven by the interstitial count and the banner place. send broadcasts an action and idles a
 * second so its handling is done before any check.
 */
package com.ZenriVan.HSPAP.Tweaker.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ZenriVan.HSPAP.Tweaker.Base.Constants;
import com.ZenriVan.HSPAP.Tweaker.ContentActivity;
import com.ZenriVan.HSPAP.Tweaker.R;
import com.ZenriVan.HSPAP.Tweaker.Services.TaskService;
import com.ZenriVan.SFUIFontsEverywhere.CustomTypefaceSpan;
import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.Collections;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest
{
	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
	/**
	 * Kept so a test can pause and resume the same activity after open.
	 */
	private ActivityController<ContentActivity> controller;

	private static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Opens the main screen and lets its delayed ad checks run.
	 */
	private ContentActivity open()
	{
		controller = Robolectric.buildActivity(ContentActivity.class).setup();
		// Half a second of looper time lets the delayed ad checks run before a test looks for
		// dialogs or banners.
		idle(500);
		return controller.get();
	}

	/**
	 * The host's part: Robolectric lists a running service only when told.
	 */
	private void serviceRuns(boolean runs)
	{
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(context, TaskService.class);
		// Replaces the whole list each time; an empty list means the service counts as stopped.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(runs ? Collections.singletonList(running)
						: Collections.<ActivityManager.RunningServiceInfo>emptyList());
	}

	private void send(String action)
	{
		context.sendBroadcast(new Intent(action));
		idle(1000);
	}

	private void assertLook(ContentActivity activity, int shown)
	{
		for (int slogan : new int[] {R.id.slogan_1, R.id.slogan_1_en, R.id.slogan_1_err})
		{
			// A delta of 0 demands exactly 1 or 0, so a fade still in progress fails the check.
			assertEquals(slogan == shown ? 1f : 0f, activity.findViewById(slogan).getAlpha(), 0f);
		}
		assertEquals(shown == R.id.slogan_1_err ? 1f : 0f, activity.findViewById(R.id.task_error).getAlpha(), 0f);
	}

	private static String toastText()
	{
		// The toast's view is read as a TextView to get its message.
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private void ads(int count, boolean banners)
	{
		// Interstitials are always turned on; the count and the banner flag vary per test.
		sPref.edit().putInt(Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT_COUNT, count)
				.putBoolean(Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT, true)
				.putBoolean(Constants.PREFERENCES_SHOW_BANNER_ADVERTISEMENT, banners).commit();
	}

	@Test
	public void tapStartsTheServiceAndDrawsOnThenATapWhileItRunsStopsItAndDrawsOff()
	{
		ContentActivity activity = open();
		assertEquals(activity.getString(R.string.task), activity.getSupportActionBar().getTitle());
		Spanned slogan = (Spanned) ((TextView) activity.findViewById(R.id.slogan_1)).getText();
		// The second of three typeface spans must cover exactly the two characters of 3G: if 3G
		// starts at 10, it spans 10 to 12.
		int at = slogan.toString().indexOf("3G");
		CustomTypefaceSpan[] spans = slogan.getSpans(0, slogan.length(), CustomTypefaceSpan.class);
		assertEquals(3, spans.length);
		assertEquals(at, slogan.getSpanStart(spans[1]));
		assertEquals(at + 2, slogan.getSpanEnd(spans[1]));
		assertLook(activity, R.id.slogan_1);

		activity.findViewById(R.id.task_button).performClick();
		// getNextStartedService takes the intent off the queue, so it is checked only once.
		assertEquals(TaskService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		// Set after the tap because starting a service under Robolectric does not list it as
		// running.
		serviceRuns(true);
		idle(1000);
		// After a second of looper time the running state shows the on look.
		assertLook(activity, R.id.slogan_1_en);

		activity.findViewById(R.id.task_button).performClick();
		assertEquals(TaskService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
		idle(1000);
		assertLook(activity, R.id.slogan_1);
	}

	@Test
	public void tapDuringTheLockShowsTheTransitionInProgress()
	{
		ContentActivity activity = open();
		activity.findViewById(R.id.task_button).performClick();
		serviceRuns(true);
		// Right after the first tap the start is still locked, so the second tap only toasts
		// enabling and no stop is sent.
		activity.findViewById(R.id.task_button).performClick();
		assertEquals(activity.getString(R.string.enabling), toastText());
		assertNull(shadowOf(context).getNextStoppedService());

		idle(1000);
		activity.findViewById(R.id.task_button).performClick();
		// Reported stopped while the stop is still locked, so this tap toasts disabling.
		serviceRuns(false);
		activity.findViewById(R.id.task_button).performClick();
		assertEquals(activity.getString(R.string.disabling), toastText());
	}

	@Test
	public void statusBroadcastsMoveTheScreenBetweenOnErrorAndOff()
	{
		ContentActivity activity = open();
		serviceRuns(true);
		send(Constants.INTENT_NAME_DRAW_NORMAL_ENABLED);
		assertLook(activity, R.id.slogan_1_en);
		send(Constants.INTENT_NAME_DRAW_ERROR);
		assertLook(activity, R.id.slogan_1_err);
		send(Constants.INTENT_NAME_DRAW_NORMAL_ENABLED);
		assertLook(activity, R.id.slogan_1_en);
		// an enabled status that comes while the error look still waits for the video's loop
		context.sendBroadcast(new Intent(Constants.INTENT_NAME_DRAW_ERROR));
		// No idle runs between the two broadcasts, so both are handled in the same second and the
		// enabled look still wins.
		send(Constants.INTENT_NAME_DRAW_NORMAL_ENABLED);
		assertLook(activity, R.id.slogan_1_en);
		send(Constants.INTENT_NAME_DRAW_ERROR);
		// The service must be reported stopped before the disabled status for the screen to draw
		// off.
		serviceRuns(false);
		send(Constants.INTENT_NAME_DRAW_NORMAL_DISABLED);
		assertLook(activity, R.id.slogan_1);
	}

	@Test
	public void resumeAsksARunningServiceForItsStatus()
	{
		open();
		serviceRuns(true);
		controller.pause().resume();
		idle(700);
		// The last broadcast sent after resume must be the status request to the running service.
		Intent last = shadowOf(context).getBroadcastIntents().get(shadowOf(context).getBroadcastIntents().size() - 1);
		assertEquals(Constants.INTENT_NAME_ASK_CURRENT_STATUS, last.getAction());
	}

	@Test
	public void belowApiTwelveAResumeAfterTheServiceStoppedDrawsOffAndALaterStatusDrawsOnAgain()
	{
		ContentActivity activity = open();
		serviceRuns(true);
		send(Constants.INTENT_NAME_DRAW_NORMAL_ENABLED);
		serviceRuns(false);
		controller.pause();
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is forced to 11 only around the resume and put back in finally, so later tests
		// see the real value; this path is checked by visibility instead of alpha.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 11);
		try
		{
			controller.resume();
			assertEquals(View.VISIBLE, activity.findViewById(R.id.slogan_1).getVisibility());
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.slogan_1_en).getVisibility());
			// A status after that resume must bring the on slogan back into view.
			send(Constants.INTENT_NAME_DRAW_NORMAL_ENABLED);
			assertEquals(View.VISIBLE, activity.findViewById(R.id.slogan_1_en).getVisibility());
		}
		finally
		{
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void adDialogAtTheFifthCountSavesTheInterstitialToggleOnApply()
	{
		ads(5, true);
		open();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Showing the dialog resets the count to 0 and clears the show-dialog flag.
		assertEquals(0, sPref.getInt(Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT_COUNT, -1));
		assertFalse(sPref.getBoolean(Constants.PREFERENCES_SHOW_ADVERTISEMENT_DIALOG, true));

		dialog.findViewById(R.id.make_toggle_intestitials).performClick();
		// The toggle changes the dialog's summary at once; the preference is written only on
		// apply, which also closes the dialog.
		assertEquals(context.getString(R.string.advertisement_interstitials_disabled_summary),
				((TextView) dialog.findViewById(R.id.TextView04)).getText().toString());
		dialog.findViewById(R.id.apply).performClick();
		assertFalse(sPref.getBoolean(Constants.PREFERENCES_SHOW_INTERSTITIAL_ADVERTISEMENT, true));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void adDialogIsReadOnlyWhenBannersAreOff()
	{
		ads(10, false);
		open();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// With banners off the interstitial checkbox is disabled, the buy row is not clickable,
		// cancel is gone and apply is relabelled cancel, so the dialog can only be dismissed.
		assertFalse(((CheckBox) dialog.findViewById(R.id.TextView06)).isEnabled());
		assertFalse(dialog.findViewById(R.id.make_buy_no_ad).isClickable());
		assertEquals(View.GONE, dialog.findViewById(R.id.cancel).getVisibility());
		assertEquals(context.getString(R.string.cancel), ((TextView) dialog.findViewById(R.id.apply)).getText().toString());
		assertEquals(context.getString(R.string.advertisement_banners_disabled_summary),
				((TextView) dialog.findViewById(R.id.TextView041)).getText().toString());
	}

	@Test
	public void noAdDialogAtCountZeroAndTheDialogFlagIsSetBack()
	{
		ads(0, true);
		sPref.edit().putBoolean(Constants.PREFERENCES_SHOW_ADVERTISEMENT_DIALOG, false).commit();
		open();
		// At count 0 no dialog opens, and the show-dialog flag is set back to true.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(sPref.getBoolean(Constants.PREFERENCES_SHOW_ADVERTISEMENT_DIALOG, false));
	}

	@Test
	public void bannerIsAddedWhenOnAndRemovedOnResumeOnceTurnedOff()
	{
		sPref.edit().putBoolean(Constants.PREFERENCES_SHOW_BANNER_ADVERTISEMENT, true).commit();
		ContentActivity activity = open();
		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.mainRtLt);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// With banners on, the banner place is visible and holds an AdView as its first child.
		assertTrue(banner.getChildAt(0) instanceof AdView);

		sPref.edit().putBoolean(Constants.PREFERENCES_SHOW_BANNER_ADVERTISEMENT, false).commit();
		// The flag is read again on resume, which collapses the place and removes the AdView.
		controller.pause().resume();
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void bannerPlaceIsCollapsedWhenBannersAreOff()
	{
		// Nothing is stored, so banners are off by default and the place stays collapsed and
		// empty.
		ViewGroup banner = (ViewGroup) open().findViewById(R.id.mainRtLt);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, banner.getChildCount());
	}
}
