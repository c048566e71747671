/*
 * Starts the Flutter application, turns off WebView remote debugging for the whole process, then
 * initializes both info helpers with this application.
 */
package com.dk.jbs;

import android.webkit.WebView;

import com.dk.jbs.utils.CustomInfoHelper;
import com.dk.jbs.utils.GeneralInfoHelper;

import io.flutter.app.FlutterApplication;

public class JbsApplication extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();

        WebView.setWebContentsDebuggingEnabled(false);

        GeneralInfoHelper.init(this);
        CustomInfoHelper.init(this);
    }
}
