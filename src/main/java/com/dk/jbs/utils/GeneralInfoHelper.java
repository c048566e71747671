/*
 * Caches the application context, version code and name and the debuggable flag in static fields
 * when init runs, and reads ANDROID_ID from Settings on each call. Before init the getters give
 * null, 0, the empty string and false, and getAndroidId needs init first, since it reads through
 * the stored context.
 */
package com.dk.jbs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class GeneralInfoHelper {

    private static Context sContext;
    private static int sVersionCode;
    private static String sVersionName = "";
    private static boolean sDebuggable;

    private GeneralInfoHelper() {
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        try {
            PackageInfo pi = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0);
            sVersionCode = pi.versionCode;
            sVersionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        sDebuggable = (sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Context getContext() {
        return sContext;
    }

    public static int getVersionCode() {
        return sVersionCode;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static boolean isDebuggable() {
        return sDebuggable;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
