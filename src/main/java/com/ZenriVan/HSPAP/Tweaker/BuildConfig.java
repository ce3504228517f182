package com.ZenriVan.HSPAP.Tweaker;

public final class BuildConfig
{
	public static final boolean DEBUG = true;
}
