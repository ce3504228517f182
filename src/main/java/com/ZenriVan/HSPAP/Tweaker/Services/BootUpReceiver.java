/*
 * Starts TaskService when this receiver gets a broadcast and the user's autostart preference is
 * on, unless a service of that class is already running.
 */
package com.ZenriVan.HSPAP.Tweaker.Services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.holoeverywhere.preference.PreferenceManager;
import org.holoeverywhere.preference.SharedPreferences;

public class BootUpReceiver extends BroadcastReceiver {
    SharedPreferences sPref;
    Context mContext;
    /**
     * Scans every running service that ActivityManager reports and matches by class name; it reads
     * mContext, so it works only after onReceive has set that field.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        sPref = PreferenceManager.getDefaultSharedPreferences(context);
        mContext = context;
        Log.i("BootUpReceiver","If user enabled autostart service on phone on, now service will turn on");
        // The preference defaults to false, so nothing starts until the user turns autostart on.
        if (sPref.getBoolean("preference_autostart_on_turn_on_phone", false) == true) {
        if (!isMyServiceRunning(TaskService.class)) {
                context.startService(new Intent(context, TaskService.class));
            }
        }
    }
}
