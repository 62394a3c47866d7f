/*
 * Shows one row per ancillary category and opens the detail screen for the tapped category. Each
 * start issues a Firebase query through Ancillary.query. When data arrives, the listener clears
 * and refills the ancillary cache in MainApp, which the detail screen later reads. It also keeps
 * the first ancillary seen for each category and detaches itself. updateUI then sorts those
 * representatives by billing and binds them to the list. The swipe layout serves as a loading
 * spinner, with pulling to refresh disabled.
 */
package com.mellavo.pao.ancillary;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.ui.BaseListAdapter;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Ancillary;
import com.mellavo.pao.ui.FirebaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AncillaryFragment
        extends FirebaseFragment
        implements AdapterView.OnItemClickListener {

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    private AncillaryAdapter adapter;
    private List<Ancillary> uiList;

    //firebase
    private DatabaseReference ancillaryDatabaseReference;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_info, container, false);

        setupCustomActionBar(rootView, getActivity().getResources().getColor(R.color.primaryColor), true, getString(R.string.navigation_ancillary));

        listView = (ListView) rootView.findViewById(R.id.listView);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        // Pull-to-refresh is turned off; the layout only shows progress while the query started in
        // onStart is pending.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        return rootView;
    }

    @Override
    public void onStop(){
        // A query that has not answered yet is dropped; the next start issues a new one.
        if(ancillaryDatabaseReference != null){
            ancillaryDatabaseReference.removeEventListener(ancillaryValueListener);
        }
        super.onStop();
    }

    @Override
    public void onStart(){
        super.onStart();

        // The spinner stays on until onDataChange reaches updateUI or onCancelled runs.
        refreshLayout.setRefreshing(true);
        // The returned reference is kept so the listener can be detached from it in onStop and in
        // both callbacks.
        ancillaryDatabaseReference = Ancillary.query(contentDatabaseReference, ancillaryValueListener);
    }

    /**
     * Held in a field so the same instance is passed to query and to removeEventListener; a
     * separately created listener would not match.
     */
    private ValueEventListener ancillaryValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(AncillaryFragment.this, "onDataChange ancillary dataSnapshot:" + ((dataSnapshot != null)? dataSnapshot.toString() : "NULL") + "***");

            //Clear ancillaries earlier
            ((MainApp)getActivity().getApplication()).clearAncillaries();

            HashMap<String, Ancillary> grouping = new HashMap<String, Ancillary>();
            // With no data or no children, uiList ends up empty and the list shows no rows.
            if(dataSnapshot.exists() && dataSnapshot.hasChildren()){
                for(DataSnapshot ds : dataSnapshot.getChildren()){
                    Ancillary ancillary = Ancillary.parse(getActivity(), ds);
                    ((MainApp)getActivity().getApplication()).addAncillary(ancillary);
                    // The first ancillary seen for each category stands for it in the list; which
                    // one that is depends on the snapshot's child order, and its billing decides
                    // the category's position.
                    if(!grouping.containsKey(ancillary.category))
                        grouping.put(ancillary.category, ancillary);
                }
            }

            uiList = new ArrayList<>();
            // HashMap iteration order is arbitrary, which is why updateUI sorts.
            for(Map.Entry<String, Ancillary> entry : grouping.entrySet()){
                Ancillary ancillary = entry.getValue();
                uiList.add(ancillary);
            }

            if(ancillaryDatabaseReference != null){
                // Detaching here makes the listener fire once per start rather than follow later
                // changes.
                ancillaryDatabaseReference.removeEventListener(this);
            }

            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(AncillaryFragment.this, "onCancelled databaseError:" + ((databaseError != null)?databaseError.getDetails() : "NULL") + "***");
            if(ancillaryDatabaseReference != null){
                ancillaryDatabaseReference.removeEventListener(this);
            }
            // uiList and the adapter are left untouched, so a failed load keeps any rows shown
            // before.
            refreshLayout.setRefreshing(false);
        }
    };

    protected void updateUI(){
        //sort by billing
        Collections.sort(uiList, new Comparator<Ancillary>() {
            @Override
            public int compare(Ancillary ancillary1, Ancillary ancillary2) {
                // Each billing is cast to int before subtracting, so 2 against 7 gives -5 and the
                // lower billing comes first.
                return (int)ancillary1.billing - (int)ancillary2.billing;
            }
        });

        // A new adapter is built on every load instead of updating the previous one.
        adapter = new AncillaryAdapter(getContext(), uiList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Ancillary ancillary = adapter.getItem(i);
        DebugLog.w(this, "onItemClick ancillary:" + ((ancillary != null)? Ancillary.print(ancillary) : "NULL") + "***");
        Intent nextScreen = new Intent(getActivity(), AncillaryDetailActivity.class);
        // The category is the value the detail screen filters the MainApp cache by and uses as its
        // title.
        nextScreen.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", ancillary.category);
        startActivity(nextScreen);
    }

    private static class AncillaryAdapter
            extends BaseListAdapter<Ancillary> {

        private LayoutInflater layoutInflater;

        private AncillaryAdapter(Context context, List<Ancillary> dataList) {
            super(context, dataList);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;

            // Rows are recycled: a new view gets a ViewHolder stored as its tag, and a reused view
            // hands back the holder stored earlier.
            if (view == null) {
                view = layoutInflater.inflate(R.layout.item_single_text, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Ancillary item = getItem(position);
            holder.bind(item);

            return view;
        }

        private static class ViewHolder {

            private TextView tvLabel;

            public ViewHolder(View view) {
                tvLabel = (TextView) view.findViewById(R.id.tv_label);
            }

            private void bind(Ancillary item) {
                // Each row shows the category name, not details of the individual ancillary.
                tvLabel.setText(item.category);
            }
        }
    }
}
