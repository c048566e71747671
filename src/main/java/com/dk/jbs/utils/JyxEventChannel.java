/*
 * Pushes call-state integers to the Dart side over an event channel named "JyxEventChannel". It
 * keeps the single sink handed over in onListen and drops it in onCancel.
 */
package com.dk.jbs.utils;

import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

public class JyxEventChannel implements EventChannel.StreamHandler {

    private EventChannel mChannel;
    private EventChannel.EventSink mSink;

    public JyxEventChannel(BinaryMessenger messenger) {
        mChannel = new EventChannel(messenger, "JyxEventChannel");
        mChannel.setStreamHandler(this);
    }

    /**
     * Sends {"action":"callState","data":{"state":action}}. With no listener, the event is logged
     * and then discarded rather than queued.
     */
    public void send(int action) {
        Log.w("JyxEventChannel", "CALL_STATE=" + action + ", mSink == null " + (mSink == null));
        Map<String, Object> callState = new HashMap<>();
        callState.put("action", "callState");
        Map<String, Object> data = new HashMap<>();
        data.put("state", action);
        callState.put("data", data);
        // The field is read once into a local, so the sink that passed the null check is the one
        // used.
        EventChannel.EventSink sink = mSink;
        if (sink != null) {
            sink.success(callState);
        }
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink eventSink) {
        mSink = eventSink;
    }

    @Override
    public void onCancel(Object arguments) {
        mSink = null;
    }
}
