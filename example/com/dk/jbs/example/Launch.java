// The start (see README.md): runs the app under Robolectric as Android's launcher would, plays the Dart UI on the
// Flutter stand-in's channels and plays the system around the app. Not a test and not part of the app.
package com.dk.jbs.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dk.jbs.utils.CustomInfoHelper;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * JUnitCore builds the test class itself, so the arguments reach run through a JVM-wide system
     * property; the exit status is 0 only when the run passed.
     */
    public static void main(String[] args) {
        System.getProperties().put("launch.args", args);
        org.junit.runner.Result result = JUnitCore.runClasses(Launch.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The one service instance runServices keeps: made on the first start, reused by later starts,
     * dropped on a stop.
     */
    private Service service;

    @Test
    public void run() throws Exception {
        // Arguments are an optional "--route name" pair, then steps. For {"--route", "detail",
        // "debugInfo"}, next is 2 and debugInfo is the only step; a lone "--route" is too short
        // for a pair and becomes a step.
        String[] args = (String[]) System.getProperties().get("launch.args");
        int next = args.length > 1 && args[0].equals("--route") ? 2 : 0;
        // Robolectric grants what the live package info requests, so emptying the list here and
        // restoring the saved array at "grant" switches the permission for later checks.
        PackageInfo packageInfo = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String[] requested = packageInfo.requestedPermissions;
        packageInfo.requestedPermissions = new String[0]; // READ_PHONE_STATE waits for the user's "grant"
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e2f0c1a9b7d3468");
        System.out.println("app: " + app.getClass().getName() + " " + CustomInfoHelper.infoToString());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("route", next == 2 ? args[1] : null);
        // The launcher class comes from the manifest's launch intent; setup() takes it through
        // create, start and resume, and the cast below needs a FlutterActivity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        FlutterActivity activity = (FlutterActivity) controller.get();
        FlutterEngine engine = activity.getFlutterEngine();
        System.out.println("activity: " + launcher.getSimpleName() + ", Dart started on route " + engine.getDartExecutor().getRoute());

        BinaryMessenger dart = engine.getDartExecutor().getDartMessenger();
        // Set before listen is sent, because events the app emits while handling listen would
        // otherwise find no Dart handler and be dropped.
        dart.setMessageHandler("JyxEventChannel", (event, reply) -> System.out.println("event: " + event));
        dart.send("JyxEventChannel", new MethodCall("listen", null), null);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        for (String step : java.util.Arrays.copyOfRange(args, next, args.length)) {
            // Limit 2 keeps any '=' inside the JSON: "initBugly={"isDebug":true}" gives the name
            // and the whole object.
            String[] parts = step.split("=", 2);
            System.out.println("> " + step);
            if (step.equals("grant")) {
                // Nothing reaches the app here; a later listenPhoneState step is what sees the
                // grant.
                packageInfo.requestedPermissions = requested;
                System.out.println("system: READ_PHONE_STATE granted");
            } else if (parts[0].equals("callState")) {
                // The shadow passes the state to registered listeners, which makes a listening app
                // send a callState event.
                shadowOf(telephony).setCallState(Integer.parseInt(parts[1]));
            } else {
                // Gson gives numbers as Double, so {"n":1} arrives as 1.0.
                Object arguments = parts.length > 1 ? new Gson().fromJson(parts[1], Map.class) : null;
                new MethodChannel(dart, "main").invokeMethod(parts[0], arguments, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        System.out.println(parts[0] + " -> " + result);
                    }

                    @Override
                    public void notImplemented() {
                        System.out.println(parts[0] + " -> not implemented");
                    }
                });
                // A method that starts or stops a service only queues an intent with the shadow;
                // this plays Android delivering it.
                runServices();
            }
        }
        System.out.println("activity finishing: " + activity.isFinishing() + ", Bugly app id: " + CrashReport.getAppID());
        controller.pause().stop().destroy();
        System.out.println("activity destroyed: engine cached " + (FlutterEngineCache.getInstance().get(engine.getDartExecutor().getRoute()) != null)
                + ", call-state listener flags " + shadowOf(telephony).getEventFlags());
    }

    /** What Android does with the services that the app started or stopped. */
    private void runServices() throws Exception {
        // Each returned intent leaves the queue, so the loop drains every start since the last
        // call, in order.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null) {
                // Created only when none is held, so a repeated start reaches the same instance's
                // onStartCommand, as on a device.
                service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().get();
            }
            // Flags 0 and start id 1 on every start; sticky tells whether the service asked to be
            // restarted.
            boolean sticky = service.onStartCommand(intent, 0, 1) == Service.START_STICKY;
            Notification notification = shadowOf(service).getLastForegroundNotification();
            System.out.println("system: " + service.getClass().getSimpleName() + " started, sticky " + sticky
                    + ", foreground notification " + shadowOf(service).getLastForegroundNotificationId()
                    + " on channel " + notification.getChannelId() + ": " + notification.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getString(Notification.EXTRA_TEXT)
                    + ", ongoing " + ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0));
        }
        // Stops count only while a service is held; dropping it makes the next start create a
        // fresh instance.
        for (Intent intent; service != null && (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            service.onDestroy();
            service = null;
            System.out.println("system: " + intent.getComponent().getShortClassName() + " stopped");
        }
    }
}
