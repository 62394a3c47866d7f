/*
 * Runs a notification sync on demand. syncNotifications starts the service with a URL, and
 * onStartCommand hands that URL to NotificationsSyncTask on the thread pool. The task's result is
 * then broadcast under FILTER_ACTION, with the outcome under EXTRA_MESSAGE, before the service
 * stops itself.
 */
package com.mellavo.pao.data;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.mellavo.pao.util.SheetsUtil;

public class SyncService extends Service {
    public final static String FILTER_ACTION = "com.mellavo.eesy.data.SyncService.FILTER_ACTION";
    public final static String EXTRA_MESSAGE = "com.mellavo.eesy.data.SyncService.EXTRA_MESSAGE";
    public final static String URL = "com.mellavo.eesy.data.SyncService.URL";

    private class NotificationsSyncTask extends AsyncTask<String, Void, Boolean>{
        @Override
        protected Boolean doInBackground(String... params) {
            String url = params[0];

            // A fresh handler is needed per run because syncData closes its Realm; creating it
            // here also opens and closes that Realm on the same background thread.
            NotificationHandler handler = new NotificationHandler();
            return handler.syncData(SheetsUtil.getSpreadSheetListURL(url, 1));
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            Intent intent = new Intent(FILTER_ACTION);
            intent.putExtra(EXTRA_MESSAGE, aBoolean);
            sendBroadcast(intent);
            // Runs after the broadcast is sent, so listeners get the result before the service
            // shuts down.
            stopSelf();
        }
    }

    public static void syncNotifications(Context context, String url){
        Intent intent = new Intent(context, SyncService.class);
        intent.putExtra(URL, url);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null &&
                intent.hasExtra(URL)) {
            String url = intent.getStringExtra(URL);
            new NotificationsSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
        // If the process dies mid-sync, the system restarts the service and redelivers this
        // intent, which repeats the sync.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
