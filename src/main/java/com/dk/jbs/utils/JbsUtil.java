/*
 * Collects app, channel and device details into either a readable text block or a key-value map.
 * It draws on CustomInfoHelper's cached manifest values and on GeneralInfoHelper. Both methods
 * resolve the Application class the same way. CustomInfoHelper.init should already have run, or
 * its fields come back empty.
 */
package com.dk.jbs.utils;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class JbsUtil {

    public static String makeDebugInfo(Activity activity) {
        String applicationEntry = "";
        try {
            PackageManager pm = GeneralInfoHelper.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            // A manifest with no custom Application class gives a null className, so the base
            // Application class name is reported instead. If the package lookup fails, the entry
            // stays empty.
            applicationEntry = (pi.applicationInfo.className == null ? Application.class.getName() : pi.applicationInfo.className);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        // Each field becomes one "Label: value" line joined by newlines, e.g. "Channel:
        // x\nPackageName: y" and so on. The order here is the order shown to the reader.
        String debugInfo = "Channel: " + CustomInfoHelper.getChannel() +
                "\nPackageName: " + activity.getPackageName() +
                "\nActivityEntry: " + activity.getClass().getSimpleName() +
                "\nApplicationEntry: " + applicationEntry +
                "\nVersionCode: " + GeneralInfoHelper.getVersionCode() +
                "\nVersionName: " + GeneralInfoHelper.getVersionName() +
                "\nDebuggable: " + GeneralInfoHelper.isDebuggable() +
                "\nManufacturer: " + Build.MANUFACTURER +
                "\nBrand: " + Build.BRAND +
                "\nModel: " + Build.MODEL +
                "\nAndroidVersion: " + Build.VERSION.RELEASE +
                "\nAndroidId: " + GeneralInfoHelper.getAndroidId();
        // Builder and BuildTime lines are appended only when non-empty. A missing builder
        // meta-data key still yields the text "null", which is non-empty and so is printed.
        if (!TextUtils.isEmpty(CustomInfoHelper.getPackageFrom())) {
            debugInfo += "\nBuilder: " + CustomInfoHelper.getPackageFrom();
        }
        if (!TextUtils.isEmpty(CustomInfoHelper.getAppBuildTime())) {
            debugInfo += "\nBuildTime: " + CustomInfoHelper.getAppBuildTime();
        }
        return debugInfo;
    }

    /**
     * Unlike makeDebugInfo, this puts every key even when its value is empty. It also adds three
     * version values from SystemVersionDelegate. The result is a fresh mutable HashMap per call.
     */
    public static Map<String, ?> makeExtraInfoMap(Activity activity) {
        Map<String, Object> result = new HashMap<>();
        String applicationEntry = "";
        try {
            PackageManager pm = GeneralInfoHelper.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
            applicationEntry = (pi.applicationInfo.className == null ? Application.class.getName() : pi.applicationInfo.className);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        result.put("channel", CustomInfoHelper.getChannel());
        result.put("packageName", activity.getPackageName());
        result.put("activityEntry", activity.getClass().getSimpleName());
        result.put("applicationEntry", applicationEntry);
        result.put("versionCode", GeneralInfoHelper.getVersionCode());
        result.put("versionName", GeneralInfoHelper.getVersionName());
        result.put("debuggable", GeneralInfoHelper.isDebuggable());
        result.put("manufacturer", Build.MANUFACTURER);
        result.put("brand", Build.BRAND);
        result.put("model", Build.MODEL);
        result.put("androidVersion", Build.VERSION.RELEASE);
        // Empty builder and build-time values are kept as "" so consumers always find these keys.
        result.put("builder", CustomInfoHelper.getPackageFrom());
        result.put("buildTime", CustomInfoHelper.getAppBuildTime());
        result.put("androidId", GeneralInfoHelper.getAndroidId());
        result.put("ohosVersion", SystemVersionDelegate.INSTANCE.getHarmonyOsVersion());
        result.put("ohosVersionApi", SystemVersionDelegate.INSTANCE.getApiVersion());
        result.put("openHarmonyVersion", SystemVersionDelegate.INSTANCE.getOpenHarmonyVersion());
        return result;
    }
}
