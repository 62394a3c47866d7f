package com.mellavo.pao.notification.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears push messages while a screen registers it (ScheduleFragment does, for
 * com.google.android.c2dm.intent.RECEIVE) and tells its callback, which recounts the unread
 * notifications.
 */
public class AppFgNotifListener extends BroadcastReceiver {
    private NotificationCallback callback;

    public interface NotificationCallback {
        void onMessageReceived();
    }

    public void setCallback(NotificationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        callback.onMessageReceived();
    }
}
