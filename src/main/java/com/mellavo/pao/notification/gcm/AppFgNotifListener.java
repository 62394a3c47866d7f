package com.mellavo.pao.notification.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mellavo.pao.data.SyncService;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.util.PreferencesWrapper;

/**
 * Hears push messages while a screen registers it (ScheduleFragment does, for
 * com.google.android.c2dm.intent.RECEIVE), starts the sync of the notifications and tells its
 * callback, which recounts the unread notifications.
 */
public class AppFgNotifListener extends BroadcastReceiver {
    private NotificationCallback callback;

    public interface NotificationCallback {
        void onMessageReceived();
    }

    public void setCallback(NotificationCallback callback) {
        this.callback = callback;
    }

    /**
     * The message announces a new notice, so the cached event's sheet is synced again first; the
     * notices it stores redraw the badge through the schedule's listener on unread notices.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Event event = PreferencesWrapper.getEvent(context);
        if (event != null) {
            SyncService.syncNotifications(context, event.notifSheetKey);
        }
        callback.onMessageReceived();
    }
}
