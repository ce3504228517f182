package com.ZenriVan.HSPAP.Tweaker.Base;

import org.holoeverywhere.preference.PreferenceFragment;

/**
 * PreferenceFragment whose screen names itself in the action bar.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment
{
	/**
	 * The title is set on the activity's shared action bar, so the last screen that calls this
	 * wins.
	 */
	public void setTitle(CharSequence title)
	{
		getSupportActionBar().setTitle(title);
	}
}
