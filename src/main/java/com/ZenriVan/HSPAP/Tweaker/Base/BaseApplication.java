/*
 * Empty subclass; behaves exactly like the HoloEverywhere Application it extends.
 */
package com.ZenriVan.HSPAP.Tweaker.Base;

import org.holoeverywhere.app.Application;

public class BaseApplication extends Application
{
}
