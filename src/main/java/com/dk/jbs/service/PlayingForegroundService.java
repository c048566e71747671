/*
 * Keeps a started, unbound service in the foreground behind a persistent notification. Each start
 * command builds that notification, creating its channel first if the system lacks it. It then
 * promotes the service with foreground types chosen by API level. START_STICKY lets the system
 * recreate the service after killing it. Stopping is left to whoever calls stopService.
 */
package com.dk.jbs.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dk.jbs.R;

public class PlayingForegroundService extends Service {
    public final static String TAG = PlayingForegroundService.class.getSimpleName();

    /**
     * Fixed notification id, so each repeated start replaces the same notification instead of
     * posting another.
     */
    public static final int NOTIFICATION_PLAYING_FOREGROUND = 200;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification notification = createNotification(this);

        // API 30+ declares both media playback and microphone use, API 29 declares media playback
        // only, and older versions have no typed overload of startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            startForeground(NOTIFICATION_PLAYING_FOREGROUND, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_PLAYING_FOREGROUND, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_PLAYING_FOREGROUND, notification);
        }

        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started and stopped.
        return null;
    }

    protected static Notification createNotification(Context context) {
        String channelId = "playing";
        String channelName = "剧有戏前台服务";

        // The channel is created only on API 26+ and only when no channel with this id exists yet,
        // so repeated starts skip the call.
        if (PlayingForegroundService.canCreateNotificationChannel(context, channelId) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Before API 26 the channel id is ignored and setPriority governs how prominent the
        // notification is; setOngoing keeps the user from swiping it away.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle("剧有戏")
                .setContentText("剧有戏正在运行呢")
                .setAutoCancel(false)
                .setTicker(channelName)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setOngoing(true);
        return notificationBuilder.build();
    }

    /**
     * 检查是否能创建通知渠道
     */
    private static Boolean canCreateNotificationChannel(Context context, String channelId) {
        // True only on API 26+ when the manager has no channel with this id; below 26 channels do
        // not exist, so the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel == null) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
