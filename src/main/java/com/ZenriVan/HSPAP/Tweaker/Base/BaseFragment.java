package com.ZenriVan.HSPAP.Tweaker.Base;

import org.holoeverywhere.app.Fragment;

/**
 * Fragment whose screen names itself in the action bar.
 */
public class BaseFragment extends Fragment
{
	/**
	 * The title belongs to the activity's action bar, so the last screen that calls this wins.
	 */
	public void setTitle(CharSequence title)
	{
		getSupportActionBar().setTitle(title);
	}
}
