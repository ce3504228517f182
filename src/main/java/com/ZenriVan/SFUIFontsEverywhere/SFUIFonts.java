package com.ZenriVan.SFUIFontsEverywhere;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The typefaces that text views are set in, each made from its asset.
 */
public enum SFUIFonts
{
	LIGHT(SFUIFontsPath.LIGHT),
	MEDIUM(SFUIFontsPath.MEDIUM);

	private final String path;

	SFUIFonts(String path)
	{
		this.path = path;
	}

	public void apply(Context context, TextView textView)
	{
		// A new Typeface is created from the asset on every call; nothing is cached.
		textView.setTypeface(Typeface.createFromAsset(context.getAssets(), path));
	}
}
