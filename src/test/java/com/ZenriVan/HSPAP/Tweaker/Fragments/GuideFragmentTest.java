/*
 * Opens the guide through the activity menu and checks its swipe pager: three pages, a "N of 3"
 * text indicator, and page titles taken from the pager's child views. Titles are checked with
 * contains because only the pages kept near the current one exist as children at any time.
 */
package com.ZenriVan.HSPAP.Tweaker.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ZenriVan.HSPAP.Tweaker.ContentActivity;
import com.ZenriVan.HSPAP.Tweaker.R;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest
{
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static Set<String> pageTitles(ViewPager pager)
	{
		Set<String> titles = new HashSet<String>();
		// Children are in no page order, so a set is collected rather than a list.
		for (int i = 0; i < pager.getChildCount(); i++)
		{
			titles.add(((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	@Test
	public void threePagesSwipeWithTheirIndicator()
	{
		ContentActivity activity = Robolectric.buildActivity(ContentActivity.class).setup().get();
		idle();
		shadowOf(activity).clickMenuItem(2);
		idle();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.tabSwipePager);
		TextView indicator = (TextView) activity.findViewById(R.id.text_page_indicator);
		// The adapter count covers all pages, while the children cover only the built ones.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("1 of 3", indicator.getText().toString());
		assertTrue(pageTitles(pager).contains(activity.getString(R.string.guide_zero_title)));

		// Index 2 is the third page; the indicator counts from 1, so it should read 3 of 3.
		pager.setCurrentItem(2);
		idle();
		assertEquals("3 of 3", indicator.getText().toString());
		assertTrue(pageTitles(pager).contains(activity.getString(R.string.guide_two_title)));
	}
}
