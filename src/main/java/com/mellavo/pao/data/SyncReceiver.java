/*
 * Passes the boolean result that SyncService broadcasts under EXTRA_MESSAGE on to a SyncCallback.
 */
package com.mellavo.pao.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncReceiver extends BroadcastReceiver {
    private SyncCallback callback;

    public interface SyncCallback{
        void onSyncCompleted(boolean result);
    }

    public SyncReceiver(SyncCallback callback){
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without the extra, and receivers built with a null callback, are silently
        // ignored.
        if(intent.hasExtra(SyncService.EXTRA_MESSAGE) && callback != null){
            Boolean result = intent.getBooleanExtra(SyncService.EXTRA_MESSAGE, false);
            callback.onSyncCompleted(result);
        }
    }
}
