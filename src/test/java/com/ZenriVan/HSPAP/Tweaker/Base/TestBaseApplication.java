package com.ZenriVan.HSPAP.Tweaker.Base;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;

/**
 * The host's part under Robolectric, which uses this class in place of BaseApplication: on the JVM
 * a package is known only once one of its classes is loaded, and HoloEverywhere's LayoutInflater
 * looks up these two by name when it starts.
 */
public class TestBaseApplication extends BaseApplication
{
	/**
	 * Touching each class loads it, which makes its package known before the inflater looks it up.
	 */
	static
	{
		WebView.class.getName();
		ViewPager.class.getName();
	}
}
