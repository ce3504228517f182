package com.ZenriVan.HSPAP.Tweaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.holoeverywhere.app.Activity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric as Android does: the launcher intent opens its activity, the main
 * thread's timers run, and each activity that it starts opens in turn. Prints the title and the
 * visible texts of the screen that is left shown. Run on its own: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity shown = null;
		while (intent != null)
		{
			// Passing the intent hands each activity the extras its starter gave.
			shown = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			// Two seconds lets timers such as the splash's 1250 ms hand-off fire before the next
			// start is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Null once an activity starts no other, which ends the loop.
			intent = shadowOf(shown).getNextStartedActivity();
		}
		System.out.println("Title: " + shown.getSupportActionBar().getTitle());
		print(shown.getWindow().getDecorView());
	}

	private static void print(View view)
	{
		// Hidden or fully transparent views are skipped with all their children.
		if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0f)
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
