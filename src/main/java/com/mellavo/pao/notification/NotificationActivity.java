/*
 * Draws the stored notifications and redraws them after each sync. onStart registers a
 * SyncReceiver for SyncService's broadcast and draws the list; eventOutput starts a sync and
 * onSyncCompleted redraws. Each updateUI reads every Notification in the default Realm, sorts
 * them, builds rows without images or taps, and only then clears the unread flags in a write
 * transaction.
 */
package com.mellavo.pao.notification;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.pao.R;
import com.mellavo.pao.data.SyncReceiver;
import com.mellavo.pao.data.SyncService;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.Notification;
import com.mellavo.pao.info.InfoAdapter;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.ui.UIUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stored notifications, newest first: message, time posted and link.
 * Showing them marks them all read, so the schedule's unread badge drops. When the event arrives
 * the notification sheet is synced, and SyncReceiver's report redraws the list.
 */
public class NotificationActivity extends FirebaseActivity implements SyncReceiver.SyncCallback {
    private View emptyView;
    private RecyclerView recyclerView;
    private InfoAdapter adapter;
    private SyncReceiver syncReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.menu_notifications));

        View rootView = getLayoutInflater().inflate(R.layout.container_recyclerview,
                (ViewGroup) findViewById(R.id.main_container), true);
        emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_notifications,
                getString(R.string.empty_notification_main), getString(R.string.empty_notification_desc));
        // Disabled, the refresh layout just wraps the list; nothing here shows its spinner.
        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setEnabled(false);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InfoAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The receiver registered here is paired with the unregisterReceiver call in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on each start and held in the field, so onStop unregisters that
        // same instance.
        syncReceiver = new SyncReceiver(this);
        registerReceiver(syncReceiver, new IntentFilter(SyncService.FILTER_ACTION));
        updateUI();
    }

    @Override
    public void onStop() {
        unregisterReceiver(syncReceiver);
        super.onStop();
    }

    @Override
    public boolean listenToEvent() {
        return true;
    }

    /**
     * Each event that arrives starts a sync of its notification sheet. A sheet already imported
     * changes nothing.
     */
    @Override
    public void eventOutput(Event data) {
        SyncService.syncNotifications(this, data.notifSheetKey);
    }

    @Override
    public void onSyncCompleted(boolean result) {
        // The result is only logged; the list is redrawn even after a failed sync.
        DebugLog.w(this, "onSyncCompleted result:" + result + "***");
        updateUI();
    }

    private void updateUI() {
        // Copied into a plain list so Collections.sort can reorder it; the Realm results
        // themselves stay unsorted.
        List<Notification> notifications = new ArrayList<>(defaultRealm.where(Notification.class).findAll());
        Collections.sort(notifications, new Comparator<Notification>() {
            @Override
            public int compare(Notification object1, Notification object2) {
                // The arguments are swapped to put the newest first: for notices posted at 200 and
                // 100, compare(100, 200) is positive, so 200 comes first; Long.compare avoids the
                // overflow an int-cast subtraction could hit.
                return Long.compare(object2.getTimeposted(), object1.getTimeposted());
            }
        });

        List<InfoAdapter.Row> rows = new ArrayList<>();
        for (Notification notification : notifications) {
            String time = DateUtils.formatDateTime(this, notification.getTimeposted(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
            // Placeholder 0 and a null Intent give a row with no image that does nothing when
            // tapped; the link is plain text on the detail line.
            rows.add(new InfoAdapter.Row(null, 0, notification.getMessage(), time, notification.getLink(), null));
        }
        adapter.updateData(rows);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);

        // Marking comes after drawing, so each redraw, including one after a sync, also marks read
        // the notices that were just stored.
        defaultRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // A copy, since clearing the flag takes each notice out of the live results.
                for (Notification notification : new ArrayList<>(realm.where(Notification.class)
                        .equalTo("isUnRead", true).findAll())) {
                    notification.setUnread(false);
                }
            }
        });
    }
}
