/*
 * Supplies one header-plus-items block to a sectioned RecyclerView adapter for a single category
 * of filters. The header shows the filterType of the filter passed to setSectionFilter. Each item
 * row shows a filter's title with a checkbox bound to its enabled flag. A toggle writes enabled on
 * the Filter object directly and then notifies the registered FilterCheckChangedListener, routing
 * titles equal to Select All, ignoring case, to the category-wide callback.
 */
package com.mellavo.pao.filter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Filter;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

/**
 * One section inside the RecyclerView. Presents the filters inside a group by category type
 */

public class FilterSection extends StatelessSection {

	/**
	 * Held by reference, so enabled changes made here are seen by anything else holding the same
	 * Filter objects.
	 */
	private List<Filter> dataList;
	private Filter sectionFilter;
	private FilterCheckChangedListener filterCheckChangedListener;

	public FilterSection(List<Filter> dataList) {
		super(R.layout.item_header, R.layout.item_filter);
		this.dataList = dataList;
	}

	public void setItemListener(FilterCheckChangedListener filterCheckChangedListener) {
		this.filterCheckChangedListener = filterCheckChangedListener;
	}

	public void setSectionFilter(Filter sectionFilter) {
		this.sectionFilter = sectionFilter;
	}

	@Override
	public int getContentItemsTotal() { return dataList.size(); }

	@Override
	public RecyclerView.ViewHolder getItemViewHolder(View view) {
		return new ChildViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		final ChildViewHolder viewHolder = (ChildViewHolder) holder;
		final Filter filter = dataList.get(position);

		final int itemCount = dataList.size();
		try {
			viewHolder.tvLabel.setText(filter.filterTitle);

			// The old listener is removed before setChecked because a recycled holder still
			// carries the previous row's listener, which would otherwise fire for the wrong filter
			// when the state is set in code.
			viewHolder.cbFilterCheck.setOnCheckedChangeListener(null);
			viewHolder.cbFilterCheck.setChecked(filter.enabled);
			viewHolder.cbFilterCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					filter.enabled = isChecked;
					DebugLog.w(buttonView.getContext(), "onCheckedChanged isChecked:"+isChecked+"|filter:"+ Filter.print(filter)+"***");
					if (filterCheckChangedListener != null) {
						// A Select All row is recognised only by its title, compared
						// case-insensitively, not by any flag.
						if (filter.filterTitle.equalsIgnoreCase("Select All"))
							filterCheckChangedListener.onFilterCheckAll(filter.category, isChecked);
						else
							filterCheckChangedListener.onFilterCheck(filter, isChecked);
					}
				}
			});

			// The divider is hidden only under the last row of the section; e.g. with 4 filters,
			// only position 3 has none.
			if (position == itemCount - 1) {
				viewHolder.divider.setVisibility(View.GONE);
			} else {
				viewHolder.divider.setVisibility(View.VISIBLE);
			}

		} catch (java.lang.IllegalStateException exception) {
			// just catch it as exception
		}
	}

	@Override
	public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
		return new HeaderViewHolder(view);
	}

	@Override
	public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
		HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

		headerViewHolder.bind(sectionFilter);
	}

	/**
	 * CallBack
	 */
	public interface FilterCheckChangedListener{
		/**
		 * Callback for Filter select all checkbox changed
		 * @param filterCategory
		 * @param isChecked
		 */
		void onFilterCheckAll(int filterCategory, boolean isChecked);
		/**
		 * Callback for Filter checkbox changed
		 * @param filter
		 * @param isChecked
		 */
		void onFilterCheck(Filter filter, boolean isChecked);
	}

	private static class ChildViewHolder extends RecyclerView.ViewHolder {
		private TextView tvLabel;
		private CheckBox cbFilterCheck;
		private View divider;

		public ChildViewHolder(View view) {
			super(view);
			tvLabel = (TextView) view.findViewById(R.id.tv_filterName);
			cbFilterCheck = (CheckBox) view.findViewById(R.id.cb_filterCheck);
			divider  = view.findViewById(R.id.divider);
		}
	}

	private static class HeaderViewHolder extends  RecyclerView.ViewHolder {
		TextView tvLabel;
		TextView tvDesc;

		public HeaderViewHolder(View view) {
			super(view);
			tvLabel = (TextView) view.findViewById(R.id.tv_label);
			tvDesc = (TextView) view.findViewById(R.id.tv_description);
		}

		public void bind(Filter filter) {
			// With no section filter the header reads N/A; the description is made invisible but
			// still keeps its space in the layout.
			tvLabel.setText(filter != null ? filter.filterType : "N/A");
			itemView.setSelected(false);
			tvDesc.setVisibility(View.INVISIBLE);
		}
	}
}
