package com.mellavo.pao.material;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Leaflet;
import com.mellavo.pao.info.InfoAdapter;
import com.mellavo.pao.ui.FirebaseFragment;
import com.mellavo.pao.ui.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Materials: the stored leaflets (Leaflet in the default Realm), each row its name over its
 * company. A tap opens the leaflet's local file in whatever app views it.
 */
public class MaterialFragment extends FirebaseFragment {

    private View emptyView;
    private RecyclerView recyclerView;
    private InfoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview, container, false);

        // Pull-to-refresh is disabled: the list is read from the Realm on each start.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new InfoAdapter();
        recyclerView.setAdapter(adapter);

        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_material, getString(R.string.empty_material_main), getString(R.string.empty_material_desc));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateUI();
    }

    protected void updateUI() {
        List<InfoAdapter.Row> rows = new ArrayList<>();
        for (Leaflet leaflet : defaultRealm.where(Leaflet.class).findAll()) {
            // A leaflet with no local file is listed but opens nothing.
            Intent intent = null;
            if (!TextUtils.isEmpty(leaflet.getLocalUri())) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(leaflet.getLocalUri()));
            }
            rows.add(new InfoAdapter.Row(null, 0, leaflet.getName(), leaflet.getCompany(), null, intent));
        }
        adapter.updateData(rows);

        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
