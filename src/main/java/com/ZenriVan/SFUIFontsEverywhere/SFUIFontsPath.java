package com.ZenriVan.SFUIFontsEverywhere;

/**
 * Asset paths of the two typefaces.
 */
public class SFUIFontsPath
{
	/**
	 * These paths are relative to the assets folder, as createFromAsset expects.
	 */
	public static final String LIGHT = "fonts/SFUIText-Light.ttf";
	public static final String MEDIUM = "fonts/SFUIText-Medium.ttf";
}
