package com.ZenriVan.HSPAP.Tweaker.Base;

import org.holoeverywhere.app.TabSwipeFragment;

/**
 * TabSwipeFragment whose screen names itself in the action bar.
 */
public abstract class BaseTabSwipeFragment extends TabSwipeFragment
{
	/**
	 * The title is the activity's, not the tab's; the last screen that calls this wins.
	 */
	public void setTitle(CharSequence title)
	{
		getSupportActionBar().setTitle(title);
	}
}
