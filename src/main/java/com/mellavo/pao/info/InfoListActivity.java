package com.mellavo.pao.info;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.ui.UIUtils;

import java.util.List;

/**
 * A Toolbar over one list of InfoAdapter rows (container_recyclerview in container_toolbar_fragment),
 * read from the content database while the screen is resumed. Subclasses set the title, name the
 * content (query) and turn each snapshot of it into rows; an empty list shows the empty view.
 */
public abstract class InfoListActivity extends FirebaseActivity {
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private InfoAdapter adapter;
    private DatabaseReference listDatabaseReference;

    /**
     * Attaches the listener to the screen's content and returns the reference to remove it from.
     */
    protected abstract DatabaseReference query(DatabaseReference root, ValueEventListener listener);

    protected abstract List<InfoAdapter.Row> parseRows(DataSnapshot dataSnapshot);

    private ValueEventListener listValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            showRows(parseRows(dataSnapshot));
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(InfoListActivity.this, "onCancelled databaseError:"
                    + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        View rootView = getLayoutInflater().inflate(R.layout.container_recyclerview,
                (ViewGroup) findViewById(R.id.main_container), true);
        emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_empty_sched,
                getString(R.string.empty_info_main), getString(R.string.empty_info_desc));
        // The refresh layout is only the loading spinner.
        refreshLayout = rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setEnabled(false);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InfoAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen that finished in onCreate (a bad extra) reads nothing.
        if (!isFinishing()) {
            refreshLayout.setRefreshing(true);
            listDatabaseReference = query(contentDatabaseReference, listValueListener);
        }
    }

    @Override
    protected void onPause() {
        if (listDatabaseReference != null) {
            listDatabaseReference.removeEventListener(listValueListener);
        }
        super.onPause();
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
        // do nothing
    }

    protected void showRows(List<InfoAdapter.Row> rows) {
        adapter.updateData(rows);
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        refreshLayout.setRefreshing(false);
    }
}
