/*
 * Reads three manifest meta-data entries once in init and caches them in static fields for the
 * getters and for debug text built elsewhere. The values stay empty strings until init runs.
 */
package com.dk.jbs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class CustomInfoHelper {

    private static final String TAG = "CustomInfoHelper";

    /**
     * Stays empty whenever the build-time entry fails to parse as yyyyMMdd_HHmmss.
     */
    private static String sAppBuildTime = "";
    private static String sPackageFrom = "";
    private static String sChannel = "";

    private CustomInfoHelper() {
    }

    public static void init(Context context) {
        PackageManager pm = context.getPackageManager();
        String buildTime = "";
        try {
            // Only a missing package is caught here. In that case the channel and builder keep
            // their earlier values and buildTime stays empty, so the parse below fails.
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            sChannel = getMetaDataField(ai, "CHANNEL_NAME");
            sPackageFrom = getMetaDataField(ai, "JBS_PACKAGE_FROM");
            buildTime = getMetaDataField(ai, "JBS_BUILD_TIME");
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        SimpleDateFormat metaDataFormat = ThreadUtil.getSimpleDateFormat("yyyyMMdd_HHmmss");
        SimpleDateFormat displayFormat = ThreadUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Converts between the two patterns, so an entry shaped yyyyMMdd_HHmmss becomes
            // yyyy-MM-dd HH:mm:ss. A parse failure leaves the previous value in place.
            sAppBuildTime = displayFormat.format(metaDataFormat.parse(buildTime));
        } catch (ParseException e) {
            // ignore
        }
    }

    public static String getAppBuildTime() {
        return sAppBuildTime;
    }

    public static String getPackageFrom() {
        return sPackageFrom;
    }

    public static String getChannel() {
        return sChannel;
    }

    private static String getMetaDataField(ApplicationInfo ai, String key) {
        // String.valueOf turns an absent key into the text "null", so such fields are non-empty
        // rather than blank.
        return String.valueOf(ai.metaData.get(key));
    }

    public static String infoToString() {
        return "GeneralInfoHelper{" +
                ", appBuildTime=" + sAppBuildTime +
                ", packageFrom=" + sPackageFrom +
                ", channel=" + sChannel + '}';
    }
}
