/*
 * Exercises the settings screen through the real activity: open reaches it by menu item 1, tap
 * finds a preference row by key and clicks it, and tapRow clicks a row inside a list dialog.
 * Results are checked in the default shared preferences, which the fragment writes, and in the
 * summaries of the fragment's preference fields. The tests cover the service type switching
 * categories, list dialogs saving on tap and restoring on cancel, the host stored verbatim,
 * checkbox keys, and summaries read from stored values.
 */
package com.ZenriVan.HSPAP.Tweaker.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ZenriVan.HSPAP.Tweaker.Base.Constants;
import com.ZenriVan.HSPAP.Tweaker.ContentActivity;
import com.ZenriVan.HSPAP.Tweaker.R;

import java.time.Duration;

import org.holoeverywhere.preference.Preference;
import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest
{
	private final Application context = RuntimeEnvironment.getApplication();
	private final SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Opens the settings screen from the main screen's menu.
	 */
	private static SettingsFragment open()
	{
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		idle();
		shadowOf(activity).clickMenuItem(1);
		idle();
		return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Taps the row of the preference with this key and returns the dialog that it opens.
	 */
	private static Dialog tap(SettingsFragment settings, String key)
	{
		ListView list = settings.getListView();
		// Rows that are not Preference objects, or carry another key, are skipped; the first match
		// is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			Object row = list.getAdapter().getItem(i);
			if (row instanceof Preference && key.equals(((Preference) row).getKey()))
			{
				// The item click is dispatched to the preference, which opens its dialog or
				// toggles a checkbox; null view and id equal to position are enough for that
				// dispatch.
				list.performItemClick(null, i, i);
				idle();
				// For a checkbox row no dialog opens, so this returns whatever dialog came last,
				// or null; the checkbox test ignores it.
				return ShadowDialog.getLatestDialog();
			}
		}
		// fail throws, so the return below is never reached; it only satisfies the compiler.
		fail("no row " + key);
		return null;
	}

	private static void tapRow(Dialog dialog, int position)
	{
		ListView list = (ListView) dialog.findViewById(R.id.listView1);
		// getView builds a fresh row view and clicks that view, so the row's own click listener
		// runs rather than the list's item click.
		list.getAdapter().getView(position, null, list).performClick();
	}

	@Test
	public void serviceTypeDialogShowsOnlyTheChosenTypesCategory()
	{
		SettingsFragment settings = open();
		// With nothing stored, the ping check category is present and the file load one is absent.
		assertNotNull(settings.findPreference("ping_check_preference_category"));
		assertNull(settings.findPreference("file_load_preference_category"));

		Dialog dialog = tap(settings, "preference_service_type");
		dialog.findViewById(R.id.make_service_type_file_load).performClick();
		dialog.findViewById(R.id.apply).performClick();
		// The default -1 makes a missing key fail the check rather than match a stored 0.
		assertEquals(Constants.PREFERENCES_VALUE_SERVICE_TYPE_FILE_LOAD, sPref.getInt(Constants.PREFERENCES_SERVICE_TYPE, -1));
		assertEquals(context.getString(R.string.file_load), settings.serviceType.getSummary());
		assertNotNull(settings.findPreference("file_load_preference_category"));
		assertNull(settings.findPreference("ping_check_preference_category"));
	}

	@Test
	public void listDialogSavesOnTapSetsTheSummaryOnApplyAndRestoresTheOpeningValueOnCancel()
	{
		SettingsFragment settings = open();
		Dialog dialog = tap(settings, "preference_retry_interval");
		// Row 2 is written at once, as 600, before apply; apply only sets the summary, shown as
		// 0.6 s.
		tapRow(dialog, 2);
		assertEquals(600, sPref.getInt(Constants.PREFERENCES_DOWNLOAD_INTERVAL, -1));
		dialog.findViewById(R.id.apply).performClick();
		assertEquals("0.6 s", settings.retryInterval.getSummary().toString());

		dialog = tap(settings, "preference_retry_interval");
		// Row 14 writes 5000 at once; cancel then restores 600, the value held when the dialog
		// opened, and the summary keeps 0.6 s.
		tapRow(dialog, 14);
		assertEquals(5000, sPref.getInt(Constants.PREFERENCES_DOWNLOAD_INTERVAL, -1));
		dialog.findViewById(R.id.cancel).performClick();
		assertEquals(600, sPref.getInt(Constants.PREFERENCES_DOWNLOAD_INTERVAL, -1));
		assertEquals("0.6 s", settings.retryInterval.getSummary().toString());
	}

	@Test
	public void hostDialogStoresTheTextAsTypedOnApplyEvenEmpty()
	{
		SettingsFragment settings = open();
		// A leading space and an empty string are both expected back unchanged, so the dialog
		// neither trims nor rejects input.
		for (String typed : new String[] {" 127.0.0.1", ""})
		{
			Dialog dialog = tap(settings, "preference_host");
			((EditText) dialog.findViewById(R.id.host_edit)).setText(typed);
			dialog.findViewById(R.id.apply).performClick();
			assertEquals(typed, sPref.getString(Constants.PREFERENCES_HOST, null));
			assertEquals(typed, settings.host.getSummary().toString());
		}
	}

	@Test
	public void checkBoxesSaveUnderTheKeysThatTheServiceReads()
	{
		SettingsFragment settings = open();
		// Each tap toggles one checkbox: stop on errors is expected to go from true to false, the
		// other two from false to true.
		tap(settings, "preference_stop_on_errors");
		tap(settings, "preference_pause_on_screen");
		tap(settings, "preference_autostart_on_turn_on_phone");
		assertFalse(sPref.getBoolean(Constants.PREFERENCES_STOP_ON_ERRORS, true));
		assertTrue(sPref.getBoolean(Constants.PREFERENCES_PAUSE_ON_SCREEN, false));
		assertTrue(sPref.getBoolean(Constants.PREFERENCES_AUTOSTART_ON_TURN_ON_PHONE, false));
	}

	@Test
	public void summariesShowTheStoredValuesOnResume()
	{
		// Values are stored before open so onResume reads them: 2000 ms shows as 2 s, 32 as 32
		// bytes, file size 4 as 4.txt; the download source is not stored and shows its default.
		sPref.edit().putInt(Constants.PREFERENCES_DOWNLOAD_INTERVAL, 2000).putInt(Constants.PREFERENCES_PACKAGE_SIZE, 32)
				.putString(Constants.PREFERENCES_HOST, "127.0.0.1").putInt(Constants.PREFERENCES_FILE_SIZE, 4).commit();
		SettingsFragment settings = open();
		assertEquals(context.getString(R.string.ping_check), settings.serviceType.getSummary());
		assertEquals("2 s", settings.retryInterval.getSummary().toString());
		assertEquals("32 bytes", settings.packageSize.getSummary().toString());
		assertEquals("127.0.0.1", settings.host.getSummary().toString());
		assertEquals("4.txt", settings.fileSize.getSummary().toString());
		assertEquals("static-files.example", settings.downloadSource.getSummary().toString());
	}
}
