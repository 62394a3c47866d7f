/*
 * Shows filter checkboxes grouped into one section per category and keeps the application's set of
 * checked filters in step with them. On each start it reads the filter list from the database. The
 * listener turns every child into a Filter and does one of two things: it seeds the app-wide
 * checked set from each filter's own enabled flag when no set exists yet, or it overrides enabled
 * from that set when one does. updateUI then groups the list by category into FilterSection
 * objects. Checkbox changes come back through FilterCheckChangedListener and rewrite the checked
 * set held by MainApp.
 */
package com.mellavo.pao.filter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Filter;
import com.mellavo.pao.ui.FirebaseFragment;
import com.mellavo.pao.ui.UIUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Filter Fragment, filter data by category/type using checkbox
 */

public class FilterFragment extends FirebaseFragment implements FilterSection.FilterCheckChangedListener  {

	private RecyclerView recyclerView;
	private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
	private SwipeRefreshLayout refreshLayout;
	private View emptyView;
	private CustomLinearLayoutManager layoutManager;
	private List<Filter> dataList;

	private DatabaseReference filterDatabaseReference;
	/**
	 * Captured in onStart as true when MainApp already holds a checked-filter map; it decides
	 * whether the database's enabled flags or that map win.
	 */
	private boolean filtersSet = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.container_recyclerview, container, false);

		// Set SwipeRefreshLayout
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
		refreshLayout.setRefreshing(false);
		// Pull-to-refresh is disabled, so the layout serves only as a loading spinner, switched on
		// in onStart and off at the end of updateUI.
		refreshLayout.setEnabled(false);

		// Set recycler view
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		layoutManager = new CustomLinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);

		sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
		recyclerView.setAdapter(sectionedRecyclerViewAdapter);

		emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_empty_sched, getString(R.string.empty_filter_main), getString(R.string.empty_filter_desc));

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		filtersSet = ((MainApp)getActivity().getApplication()).getCheckedFilters() != null;
		DebugLog.w(this, "onStart filtersSet:"+filtersSet+"***");

		refreshLayout.setRefreshing(true);
		// This is a one-shot read. The listener removes itself after the first result, or onStop
		// removes it when none came.
		filterDatabaseReference = Filter.query(contentDatabaseReference, filterValueListener);
	}
	@Override
	public void onStop() {
		if (filterDatabaseReference != null)
			filterDatabaseReference.removeEventListener(filterValueListener);
		super.onStop();
	}


	/**
	 * Rebuilds every section from scratch on each call, so it also redraws the list after checkbox
	 * changes; with a null or empty list only the empty view is shown, and either way the spinner
	 * is stopped.
	 */
	protected void updateUI() {
		if (dataList == null || dataList.isEmpty()) {
			recyclerView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);

		} else {
			sectionedRecyclerViewAdapter.removeAllSections();
			emptyView.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);

			// Group filters by category
			Map<Integer, List<Filter>> filterMap = new LinkedHashMap<>();
			for (Filter filter : dataList) {
				if (filterMap.containsKey(filter.category)) {
					filterMap.get(filter.category).add(filter);

				} else {
					List<Filter> filters = new ArrayList<>();
					filters.add(filter);
					filterMap.put(filter.category, filters);
				}
			}

			for(Map.Entry<Integer, List<Filter>> entry: filterMap.entrySet()){
				List<Filter> list = entry.getValue();
				// The first filter of the group labels the section header
				Filter sectionFilter = list.size() > 0 ? list.get(0) : null;

				// The section shares the same Filter objects as dataList, so enabled flags toggled
				// in a row are the ones later read by onFilterCheckAll.
				FilterSection filterSection = new FilterSection(list);
				filterSection.setSectionFilter(sectionFilter);
				filterSection.setItemListener(this);
				sectionedRecyclerViewAdapter.addSection(filterSection);
			}
			sectionedRecyclerViewAdapter.notifyDataSetChanged();
		}

		refreshLayout.setRefreshing(false);
	}


	private ValueEventListener filterValueListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			DebugLog.w(getActivity(), "onDataChange filter dataSnapshot:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"***");
			// A fresh list replaces the old one on every result, so a missing or childless
			// snapshot leaves dataList empty and updateUI shows the empty view.
			dataList = new ArrayList<>();
			if (dataSnapshot.exists() && dataSnapshot.hasChildren()) {
				HashMap<String, Filter> filters = ((MainApp)getActivity().getApplication()).getCheckedFilters();

				for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
					Filter filter = Filter.parse(getActivity(), snapshot);

					// Use the checked value from stored checked filters
					if (!filtersSet && filter.enabled)
						((MainApp)getActivity().getApplication()).addCheckedFilter(filter);

					// When a stored set exists, a filter counts as checked only if its filterTitle
					// is a key in that set, whatever the database says.
					if (filtersSet)
						filter.enabled = filters.containsKey(filter.filterTitle);
					dataList.add(filter);
				}
			}
			if (filterDatabaseReference != null)
				filterDatabaseReference.removeEventListener(this);

			updateUI();
		}
		@Override
		public void onCancelled(DatabaseError databaseError) {
			// A failed read does not replace dataList, so updateUI shows whatever the last
			// successful read left, or the empty view if there was none.
			DebugLog.w(getActivity(), "onCancelled databaseError:"+(databaseError != null ? databaseError.getDetails() : "NULL")+"***");
			if (filterDatabaseReference != null)
				filterDatabaseReference.removeEventListener(this);

			updateUI();
		}
	};


	@Override
	public void onFilterCheckAll(int filterCategory, boolean isChecked) {
		DebugLog.w(this, "onFilterCheckAll isChecked:"+isChecked+"|filterCategory:"+filterCategory+"***");
		for (Filter filter  : dataList) {
			if (filter.category == filterCategory) {
				filter.enabled = isChecked;
				onFilterCheck(filter, isChecked);
			}
		}
		updateUI();
	}

	@Override
	public void onFilterCheck(Filter filter, boolean isChecked) {
		Filter filterRemoved = ((MainApp) getActivity().getApplication()).removeCheckedFilter(filter);
		DebugLog.w(this, "onFilterCheck isChecked:" + isChecked+"|filterRemoved:"+(filterRemoved != null ? Filter.print(filterRemoved) : "NULL")+"***");
		if (isChecked)
			((MainApp) getActivity().getApplication()).addCheckedFilter(filter);
	}
}
