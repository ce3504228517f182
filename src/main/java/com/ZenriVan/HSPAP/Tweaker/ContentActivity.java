/*
 * Shows one screen at a time in the content frame: a fresh start puts in the task screen, and each
 * menu item swaps in a new instance of its screen. The buy receiver is registered in onResume and
 * unregistered in onPause, so the buy dialog can only appear while this activity is in the
 * foreground. On a buy request it first broadcasts the hide-any-dialog action, then builds its own
 * dialog, whose positive button opens a store link built from the package name.
 */
package com.ZenriVan.HSPAP.Tweaker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ZenriVan.HSPAP.Tweaker.Base.Constants;
import com.ZenriVan.HSPAP.Tweaker.Fragments.GuideFragment;
import com.ZenriVan.HSPAP.Tweaker.Fragments.SettingsFragment;
import com.ZenriVan.HSPAP.Tweaker.Fragments.TaskFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.app.AlertDialog;

/**
 * Holds one screen at a time, the task screen first; the action bar's menu opens the others. While
 * resumed it answers the ad dialog's buy row with the buy dialog.
 */
public class ContentActivity extends Activity
{
	/**
	 * Menu item ids; onOptionsItemSelected switches on these same values, and the tests click
	 * items by them (0 task, 1 settings, 2 guide).
	 */
	private static final int MENU_TASK = 0;
	private static final int MENU_SETTINGS = 1;
	private static final int MENU_GUIDE = 2;

	/**
	 * Closes the dialog that sent the request and offers the app's page in the store, where the
	 * purchase itself is made.
	 */
	private final BroadcastReceiver showBuyDialog = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Sent before the buy dialog is built, so a dialog that listens for this action closes
			// first; the test expects the ad dialog to be gone and a different dialog to be
			// showing.
			sendBroadcast(new Intent(Constants.INTENT_NAME_HIDE_ANY_DIALOG));
			new AlertDialog.Builder(ContentActivity.this)
					.setTitle(R.string.advertisement_buy)
					.setMessage(R.string.advertisement_buy_summary)
					.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + getPackageName())));
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);
		// On recreation the fragment manager restores the last screen, so adding the task screen
		// here would throw away whatever screen the user had open.
		if (savedInstanceState == null)
		{
			show(new TaskFragment());
		}
	}

	private void show(Fragment fragment)
	{
		// replace removes any fragment already in the frame; commit runs later on the main thread,
		// which is why the tests idle the looper before they look.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MENU_TASK, 0, R.string.task);
		menu.add(0, MENU_SETTINGS, 0, R.string.settings);
		menu.add(0, MENU_GUIDE, 0, R.string.guide);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_TASK:
				show(new TaskFragment());
				return true;
			case MENU_SETTINGS:
				show(new SettingsFragment());
				return true;
			case MENU_GUIDE:
				show(new GuideFragment());
				return true;
		}
		// Ids other than the three above go to the base class.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		registerReceiver(showBuyDialog, new IntentFilter(Constants.INTENT_NAME_SHOW_BUY_DIALOG));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Must stay paired with the registration in onResume: unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(showBuyDialog);
	}
}
