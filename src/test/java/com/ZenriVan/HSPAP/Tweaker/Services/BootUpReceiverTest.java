/*
 * Sends ACTION_BOOT_COMPLETED to the app with the autostart preference set either way and checks
 * which service starts. The service should start only when autostart is on and the shadow
 * ActivityManager does not list it as running.
 */
package com.ZenriVan.HSPAP.Tweaker.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ZenriVan.HSPAP.Tweaker.Base.Constants;

import java.util.Collections;

import org.holoeverywhere.preference.PreferenceManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest
{
	private final Application context = RuntimeEnvironment.getApplication();

	private void boot(boolean autostart)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(Constants.PREFERENCES_AUTOSTART_ON_TURN_ON_PHONE, autostart).commit();
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcasts are delivered on the paused main looper, so idling runs the receiver before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsTheServiceWhenAutostartIsOn()
	{
		boot(true);
		assertEquals(TaskService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootStartsNothingWhenAutostartIsOffOrTheServiceRuns()
	{
		boot(false);
		// Also drains the started-service queue, so the second boot starts from an empty queue.
		assertNull(shadowOf(context).getNextStartedService());

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(context, TaskService.class);
		// Listing the service as running should keep the boot from starting a second one even with
		// autostart on.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		boot(true);
		assertNull(shadowOf(context).getNextStartedService());
	}
}
