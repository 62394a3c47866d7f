/*
 * Builds the detail list for one ancillary category from the ancillaries already cached in
 * MainApp, without a database query of its own. It reads the category from the activity's intent
 * and sorts all cached ancillaries by billing. It keeps those whose category matches and groups
 * them by their date and time joined together. Each group becomes an AncillarySection, so the
 * sectioned RecyclerView shows one header per date-time slot, in the order the slots were first
 * met.
 */
package com.mellavo.pao.ancillary;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Ancillary;
import com.mellavo.pao.ui.FirebaseFragment;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AncillaryDetailFragment extends FirebaseFragment {

    private CustomLinearLayoutManager layoutManager;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_ancillary_detail, container, false);

        // Reads the activity's intent rather than the fragment arguments; AncillaryDetailActivity
        // passes the same extras to both, so the title matches the fragment tag.
        Bundle b = getActivity().getIntent().getExtras();
        String category;
        if (b != null && b.containsKey("com.mellavo.eesy.EXTRA_KEY_ID")) {
            category = b.getString("com.mellavo.eesy.EXTRA_KEY_ID");
        } else {
            category = getString(R.string.navigation_ancillary);
        }

        setupCustomActionBar(rootView, getActivity().getResources().getColor(R.color.primaryColor), true, category);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        sectionedRecyclerViewAdapter.removeAllSections();

        recyclerView.setVisibility(RecyclerView.VISIBLE);

        HashMap<String, Ancillary> key2AncillaryMap = ((MainApp)getActivity().getApplication()).getAncillaries();
        // Copies the map values into a list, because a HashMap has no iteration order worth
        // sorting in place.
        List<Ancillary> allAncillaries = new ArrayList<>();
        for(Map.Entry<String, Ancillary> entry : key2AncillaryMap.entrySet()){
            allAncillaries.add(entry.getValue());
        }
        //sort the ancillaries
        Collections.sort(allAncillaries, new Comparator<Ancillary>() {
            @Override
            public int compare(Ancillary ancillary1, Ancillary ancillary2) {
                DebugLog.w(AncillaryDetailFragment.this, "compare ancillary1:" + ancillary1.billing + "|ancillary2:" + ancillary2.billing + "***");
                // Ascending by billing: billing 3 against 5 gives -2, so the 3 comes first.
                // Sorting happens before grouping, so the rows within each slot and the first-seen
                // order of slots both follow billing.
                return (int)(ancillary1.billing - ancillary2.billing);
            }
        });

        //group the ancillaries of this category by date and time
        Map<String, List<Ancillary>> ancillaryMap = new LinkedHashMap<>();
        for(Ancillary ancillary : allAncillaries){
            // A null category, a null ancillary or a null ancillary category is skipped;
            // contentEquals requires an exact, case-sensitive match.
            if(category != null && ancillary != null && ancillary.category != null && category.contentEquals(ancillary.category)){
                if(ancillaryMap.containsKey(ancillary.date + ancillary.time)){
                    DebugLog.w(this, "ancillary updating:" + Ancillary.print(ancillary) + "***");
                    List<Ancillary> ancillaryList = ancillaryMap.get(ancillary.date + ancillary.time);
                    ancillaryList.add(ancillary);
                    ancillaryMap.put(ancillary.date + ancillary.time,ancillaryList);
                } else {
                    DebugLog.w(this, "ancillary adding:" + Ancillary.print(ancillary) + "***");
                    List<Ancillary> ancillaryList = new ArrayList<>();
                    ancillaryList.add(ancillary);
                    ancillaryMap.put(ancillary.date + ancillary.time, ancillaryList);
                }
            }
        }

        for(Map.Entry<String, List<Ancillary>> entry : ancillaryMap.entrySet()){
            List<Ancillary> ancillaryList = entry.getValue();
            DebugLog.w(this, "ancillary map index0:" + ((ancillaryList.size() > 0)? Ancillary.print(ancillaryList.get(0)) : "EMPTY" ) + "***");
            // Each group is created with one item, so no section is empty and every header has a
            // date and time to show.
            AncillarySection ancillarySection = new AncillarySection(ancillaryList);
            sectionedRecyclerViewAdapter.addSection(ancillarySection);
        }

        sectionedRecyclerViewAdapter.notifyDataSetChanged();
        return rootView;
    }
}
