/*
 * Drives MainFlutterActivity under Robolectric as the Dart UI would: start() creates the activity,
 * takes the Dart end of its engine's messenger and collects every JyxEventChannel event into
 * events, and call() invokes a method on the "main" channel and returns the synchronous answer.
 * Bugly is shadowed to record init and exception calls, while telephony, permissions and services
 * are set and read through Robolectric shadows. setUp clears the recorded Bugly calls and tearDown
 * empties the static engine cache, so no test sees another's engine or calls.
 */
package com.dk.jbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dk.jbs.service.PlayingForegroundService;
import com.dk.jbs.ui.base.MainFlutterActivity;
import com.dk.jbs.utils.CustomInfoHelper;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** Drives the activity as the Dart side does, through the Flutter stand-in's messenger. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainFlutterActivityTest.ShadowCrashReport.class, instrumentedPackages = "com.tencent.bugly.crashreport")
public class MainFlutterActivityTest {

    /** Records what the app hands to Bugly. */
    @Implements(CrashReport.class)
    public static class ShadowCrashReport {
        /**
         * Static, so it outlives each test; setUp clears it.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void initCrashReport(Context context, String appId, boolean isDebug) {
            // Only the app id is kept, so the list shows which ids were passed, in order.
            calls.add(appId);
        }

        @Implementation
        protected static void postException(int category, String type, String message, String stack, Map<String, String> extra) {
            // Fields joined by spaces: category 4, type "Flutter Exception", message "boom" and
            // stack "at main.dart" give "4 Flutter Exception boom at main.dart".
            calls.add(category + " " + type + " " + message + " " + stack);
        }
    }

    /**
     * Stored by call() on notImplemented, so it differs from a null success.
     */
    private static final String NOT_IMPLEMENTED = "not implemented";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> events = new ArrayList<>();
    private ActivityController<MainFlutterActivity> controller;
    private BinaryMessenger dart;

    @Before
    public void setUp() {
        ShadowCrashReport.calls.clear();
    }

    @After
    public void tearDown() {
        FlutterEngineCache.getInstance().clear();
    }

    /**
     * create() only: the activity is not started or resumed. A later start replaces controller and
     * dart, and the event handler is set before listen so events emitted while listening arrive.
     */
    private MainFlutterActivity start(String route) {
        Intent intent = new Intent(app, MainFlutterActivity.class).putExtra("route", route);
        controller = Robolectric.buildActivity(MainFlutterActivity.class, intent).create();
        dart = controller.get().getFlutterEngine().getDartExecutor().getDartMessenger();
        dart.setMessageHandler("JyxEventChannel", (message, reply) -> events.add(message));
        dart.send("JyxEventChannel", new MethodCall("listen", null), null);
        return controller.get();
    }

    private Object call(String method, Object arguments) {
        Object[] answer = {"no answer"};
        new MethodChannel(dart, "main").invokeMethod(method, arguments, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer[0] = result;
            }

            @Override
            public void notImplemented() {
                answer[0] = NOT_IMPLEMENTED;
            }
        });
        return answer[0];
    }

    private ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    }

    /** Robolectric grants each permission that the app's own manifest requests. */
    private void grantPhoneState(boolean granted) {
        // Checks made after the swap see the new list; calling it before start() decides what the
        // activity finds while created.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                granted ? new String[] {Manifest.permission.READ_PHONE_STATE} : new String[0];
    }

    @Test
    public void activityStartMakesOrReusesTheRoutesEngineAndJoinsBothChannels() {
        // No route: the engine is cached and run under "splashpage".
        start(null);
        FlutterEngine engine = FlutterEngineCache.getInstance().get("splashpage");
        assertEquals("splashpage", engine.getDartExecutor().getRoute());
        assertTrue(((String) call("debugInfo", null)).startsWith("Channel: baidu"));
        Object[] listened = {null};
        dart.send("JyxEventChannel", new MethodCall("listen", null), reply -> listened[0] = reply);
        assertEquals(Arrays.asList((Object) null), listened[0]);

        // Same route reuses the cached engine; a new route gets its own engine started on that
        // route.
        start("splashpage");
        assertSame(engine, FlutterEngineCache.getInstance().get("splashpage"));
        start("detail");
        assertNotSame(engine, FlutterEngineCache.getInstance().get("detail"));
        assertEquals("detail", FlutterEngineCache.getInstance().get("detail").getDartExecutor().getRoute());
    }

    @Test
    public void finishPageFinishesTheActivity() {
        MainFlutterActivity activity = start(null);
        call("finish_page", null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initBuglyStartsCrashReportingOnceWithTheAppIdOfItsMode() {
        start(null);
        // Both calls answer 0, but only the first reaches Bugly, with the release id.
        assertEquals(0, call("initBugly", Map.of("isDebug", false)));
        assertEquals(0, call("initBugly", Map.of("isDebug", true)));
        assertEquals(List.of("YOUR_BUGLY_APP_ID"), ShadowCrashReport.calls);

        // A new activity inits again, here with the debug id.
        start("debug");
        call("initBugly", Map.of("isDebug", true));
        assertEquals(List.of("YOUR_BUGLY_APP_ID", "YOUR_BUGLY_DEBUG_APP_ID"), ShadowCrashReport.calls);
    }

    @Test
    public void postExceptionReachesBuglyOnlyAfterInitBugly() {
        start(null);
        Map<String, String> crash = Map.of("crash_message", "boom", "crash_detail", "at main.dart");
        // Answered 0 before initBugly, yet nothing reaches Bugly.
        assertEquals(0, call("postException", crash));
        assertTrue(ShadowCrashReport.calls.isEmpty());
        call("initBugly", Map.of("isDebug", false));
        assertEquals(0, call("postException", crash));
        // Index 1 because index 0 holds the app id from initBugly.
        assertEquals("4 Flutter Exception boom at main.dart", ShadowCrashReport.calls.get(1));
    }

    @Test
    public void callStatesReachDartOnTheEventChannel() {
        start(null);
        // Only the ringing event (state 1) is expected: whatever the app sent during create() went
        // out before start() set the Dart handler.
        telephony().setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(List.of(Map.of("action", "callState", "data", Map.of("state", 1))), events);
    }

    @Test
    public void listenPhoneStateRegistersOnlyWithThePermissionAndOnlyOnce() {
        grantPhoneState(false);
        start(null);
        // Without the permission, neither create nor this call leaves a listener registered; the
        // call answers null.
        assertNull(call("listenPhoneState", null));
        assertNull(telephony().getListener());

        // Granting after start is enough: the next call registers.
        grantPhoneState(true);
        call("listenPhoneState", null);
        call("listenPhoneState", null);
        // Each registration reports the current state at once: one event means one registration.
        assertEquals(List.of(Map.of("action", "callState", "data", Map.of("state", 0))), events);
    }

    @Test
    public void debugInfoListsTheAppAndDeviceAndLeavesOutAnEmptyBuilder() {
        // A fixed ANDROID_ID for the AndroidId line.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        start(null);
        // The full text, one "Key: value" per line in this order; the device lines show what
        // Robolectric reports.
        assertEquals("Channel: baidu\nPackageName: com.dk.jbs\nActivityEntry: MainFlutterActivity"
                + "\nApplicationEntry: com.dk.jbs.JbsApplication\nVersionCode: 62\nVersionName: 2.0.5\nDebuggable: false"
                + "\nManufacturer: robolectric\nBrand: robolectric\nModel: robolectric\nAndroidVersion: 15\nAndroidId: a1b2"
                + "\nBuilder: local\nBuildTime: 2026-12-15 09:30:00", call("debugInfo", null));

        // An empty builder, read by rerunning CustomInfoHelper.init, drops the Builder line, so
        // AndroidId runs straight into BuildTime.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("JBS_PACKAGE_FROM", "");
        CustomInfoHelper.init(app);
        assertTrue(((String) call("debugInfo", null)).endsWith("AndroidId: a1b2\nBuildTime: 2026-12-15 09:30:00"));
    }

    @Test
    public void debugInfoMapIsOneJsonString() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        start(null);
        // Gson reads JSON numbers as Double, hence 62.0 and 0.0.
        Map<?, ?> info = new Gson().fromJson((String) call("debugInfoMap", null), Map.class);
        assertEquals("baidu", info.get("channel"));
        assertEquals(62.0, info.get("versionCode"));
        assertEquals("2026-12-15 09:30:00", info.get("buildTime"));
        assertEquals("a1b2", info.get("androidId"));
        assertEquals(0.0, info.get("ohosVersionApi"));
    }

    @Test
    public void theForegroundServiceStartsStickyWithItsNotificationAndStops() {
        start(null);
        assertEquals(true, call("startPlayingForegroundService", null));
        // The call only queues the start; the test creates the service and runs onStartCommand
        // itself, flags 0 and start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayingForegroundService.class.getName(), started.getComponent().getClassName());
        PlayingForegroundService service = Robolectric.buildService(PlayingForegroundService.class, started).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Foreground notification id 200 on channel "playing", ongoing, and the channel is made
        // with high importance.
        assertEquals(200, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("playing", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel("playing");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        channel.setName("renamed"); // a second creation would name it again
        // Second start on the same instance, start id 2.
        service.onStartCommand(started, 0, 2);
        assertEquals("renamed", manager.getNotificationChannel("playing").getName());

        assertEquals(true, call("stopPlayingForegroundService", null));
        // Stopping queues a stop for the same component that was started.
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        start(null);
        // No handler for the name: notImplemented, stored as the sentinel.
        assertEquals(NOT_IMPLEMENTED, call("unknown", null));
    }

    @Test
    public void destroyUnregistersTheListenerAndDropsTheEngine() {
        start(null);
        // Destroy leaves no telephony events registered, removes the splashpage engine from the
        // cache, and the main channel no longer answers.
        controller.destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, telephony().getEventFlags());
        assertNull(FlutterEngineCache.getInstance().get("splashpage"));
        // dart still points at the destroyed engine, whose handlers are cleared, so the reply is
        // empty.
        assertEquals(NOT_IMPLEMENTED, call("debugInfo", null));
    }
}
