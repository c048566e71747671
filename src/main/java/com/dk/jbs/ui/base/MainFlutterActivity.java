/*
 * Hosts a Flutter screen on an engine cached by initial route and serves a "main" method channel
 * for Dart. Through that channel Dart can finish the activity, set up crash reporting once, report
 * Dart exceptions and start phone-state listening. It can also fetch debug info and start or stop
 * the playing foreground service. super.onCreate creates the engine and calls
 * configureFlutterEngine, which builds the event channel and the call listener that forwards
 * call-state changes to Dart. onDestroy unregisters that listener, destroys the engine and clears
 * the cache.
 */
package com.dk.jbs.ui.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dk.jbs.service.PlayingForegroundService;
import com.dk.jbs.utils.JbsUtil;
import com.dk.jbs.utils.JyxEventChannel;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class MainFlutterActivity extends FlutterActivity {

    public final static String TAG = MainFlutterActivity.class.getSimpleName();

    private BinaryMessenger messenger;
    private FlutterEngine mFlutterEngine;
    private MethodChannel channel;
    private JyxEventChannel mJyxEventChannel;
    private CallListener mCallListener;
    private TelephonyManager mTelephonyManager;
    /**
     * True once the call listener is registered; it blocks a second registration and tells
     * onDestroy whether to unregister.
     */
    private boolean mListenPhoneState;
    /** 避免重复创建bugly SDK */
    private boolean initBuglyFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate start");

        // Must run before super.onCreate, because the engine configuration started there may call
        // listenPhoneState, which uses this manager.
        mTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate end");
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        if (mCallListener != null && mListenPhoneState) {
            Log.i(TAG, "removeListenPhoneState");
            mTelephonyManager.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
        }
        // Destroys the engine and then empties the whole engine cache, not only this route's
        // entry, so the next activity builds a fresh engine.
        if (mFlutterEngine != null) {
            mFlutterEngine.getPlatformViewsController().onDetachedFromJNI();
            mFlutterEngine.destroy();
            FlutterEngineCache.getInstance().clear();
        }
    }

    @Override
    public FlutterEngine provideFlutterEngine(@NonNull Context context) {
        String initialRoute = getInitialRoute();
        // A null or empty route falls back to "splashpage", which then also serves as the cache
        // key.
        if(TextUtils.isEmpty(initialRoute)){
            initialRoute = "splashpage";
        }
        Log.i(TAG, "initialRoute: " + initialRoute);

        // A held engine is reused; otherwise the cache is tried before a new engine is built.
        if (null == mFlutterEngine) {
            // 取缓存
            mFlutterEngine = FlutterEngineCache.getInstance().get(initialRoute);
        }
        if (null == mFlutterEngine) {
            // 创建新的并加入缓存
            mFlutterEngine = new FlutterEngine(this);
            // The route is set before the Dart entrypoint runs so Dart starts on that route; the
            // new engine is then cached under it.
            mFlutterEngine.getNavigationChannel().setInitialRoute(initialRoute);
            mFlutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
            FlutterEngineCache.getInstance().put(initialRoute, mFlutterEngine);
        }
        return mFlutterEngine;
    }

    /**
     * Registers the call listener at most once and returns early if already registered. Without
     * READ_PHONE_STATE it also returns and leaves the flag false, so a later "listenPhoneState"
     * call from Dart can retry once permission is granted.
     */
    private void listenPhoneState()  {
        if (mListenPhoneState) {
            Log.d(TAG, "listenPhoneState, ignored");
            return;
        }

        boolean hasPermission = (getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName())
                == PackageManager.PERMISSION_GRANTED);

        if (!hasPermission) {
            Log.d(TAG, "listenPhoneState, no permission");
            return;
        }

        Log.d(TAG, "listenPhoneState");

        // Relies on mCallListener, which configureFlutterEngine creates before its first call
        // here.
        mTelephonyManager.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
        mListenPhoneState = true;
    }

    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        mJyxEventChannel = new JyxEventChannel(messenger);
        mCallListener = new CallListener(mJyxEventChannel);

        listenPhoneState();

        channel = new MethodChannel(messenger, "main");
        channel.setMethodCallHandler((call, result) -> {

            switch (call.method) {
                case "finish_page":
                    finish();
                    break;
                case "initBugly": {
                    // 初始化Bugly，注意只调用一次
                    if (!initBuglyFlag) {
                        Boolean isDebug = call.argument("isDebug");
                        Log.i(TAG, "initBugly isDebug = " + isDebug);

                        if (!isDebug) {
                            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
                        } else {
                            Log.i(TAG, "onCreate end");
                            CrashReport.initCrashReport(this, "YOUR_BUGLY_DEBUG_APP_ID", false);
                        }

                        // Set only after init, so repeated calls still answer 0 but do nothing,
                        // and postException checks this flag.
                        initBuglyFlag = true;
                    }

                    result.success(0);
                    break;
                }
                case "postException": {
                    // Bugly 上报异常
                    if (initBuglyFlag) {
                        Object crashMessageObj = call.argument("crash_message");
                        Object crashDetailObj = call.argument("crash_detail");
                        String crashMessage = String.valueOf(crashMessageObj);
                        String crashDetail = String.valueOf(crashDetailObj);
                        CrashReport.postException(4, "Flutter Exception", crashMessage, crashDetail, null);
                    }

                    result.success(0);
                    break;
                }
                case "listenPhoneState":
                    listenPhoneState();
                    result.success(null);
                    break;
                case "debugInfo": {
                    String data = JbsUtil.makeDebugInfo(this);
                    result.success(data);
                    break;
                }
                case "debugInfoMap": {
                    // The map is turned into a JSON string with Gson so it crosses the channel as
                    // plain text.
                    String data = new Gson().toJson(JbsUtil.makeExtraInfoMap(this));
                    result.success(data);
                    break;
                }
                case "startPlayingForegroundService": {
                    // On API 26+ this requires the service to call startForeground soon after
                    // starting, which its onStartCommand does.
                    ContextCompat.startForegroundService(this, new Intent(this, PlayingForegroundService.class));
                    result.success(true);
                    break;
                }
                case "stopPlayingForegroundService": {
                    stopService(new Intent(this, PlayingForegroundService.class));
                    result.success(true);
                    break;
                }
                // Unknown methods are logged and answered with notImplemented, which surfaces as a
                // MissingPluginException on the Dart side.
                default:
                    Log.e(TAG, "call.method=" + call.method);
                    result.notImplemented();
                    break;
            }
        });

    }

    /**
     * Sends each call-state integer to Dart through the event channel; the incoming number is
     * never forwarded.
     */
    public static class CallListener extends PhoneStateListener {
        private JyxEventChannel mJyxEventChannel;

        public CallListener(JyxEventChannel ch) {
            super();
            mJyxEventChannel = ch;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            mJyxEventChannel.send(state);
        }
    }
}
