/*
 * Renders one date-time group of ancillaries as a section of a sectioned RecyclerView: a header
 * showing the group's date and time, followed by one agenda-style row per ancillary. The header
 * text is taken from the first item when the section is built. Every item is therefore expected to
 * share that date and time, as AncillaryDetailFragment arranges. Rows reuse an agenda item layout
 * and hide the parts that do not apply to ancillaries.
 */
package com.mellavo.pao.ancillary;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Ancillary;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class AncillarySection extends StatelessSection {

    private String date;
    private String time;

    private List<Ancillary> dataList;

    public AncillarySection(List<Ancillary> _dataList) {
        super(R.layout.item_header, R.layout.item_agenda);

        dataList = _dataList;
        // An empty or null list leaves date and time as empty strings, so the header then shows a
        // single space.
        date = (dataList != null && dataList.size() > 0)?dataList.get(0).date : "";
        time = (dataList != null && dataList.size() > 0)?dataList.get(0).time : "";
    }

    @Override
    public int getContentItemsTotal() {
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childViewHolder = (ChildViewHolder) holder;
        Ancillary ancillary = dataList.get(position);

        // Index of the last row, used to drop the divider under it; for 3 items lastPos is 2.
        int lastPos = dataList.size() - 1;

        try {
            childViewHolder.tvTrack.setVisibility(View.GONE);
            childViewHolder.tvLabel.setText(ancillary.description);

            // Ancillary rows are disabled, and the section attaches no click handling to them.
            childViewHolder.itemView.setEnabled(false);

            // A missing or empty venue hides the room field so that no blank line is left.
            if (ancillary.venueName != null && !TextUtils.isEmpty(ancillary.venueName)) {
                childViewHolder.tvVenue.setText(ancillary.venueName);
                childViewHolder.tvVenue.setVisibility(View.VISIBLE);
            } else {
                childViewHolder.tvVenue.setVisibility(View.GONE);
            }

            // The bookmark icon and the unread-question badge come from the agenda layout and are
            // hidden on every bind.
            if (childViewHolder.ivBookmark.getVisibility() == View.VISIBLE) {
                childViewHolder.ivBookmark.setVisibility(View.GONE);
            }

            childViewHolder.unreadQuestionsLayout.setVisibility(View.GONE);

            if (position == lastPos) {
                childViewHolder.divider.setVisibility(View.GONE);
            } else {
                childViewHolder.divider.setVisibility(View.VISIBLE);
            }
        } catch (IllegalStateException e){

        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // The header text comes from the values captured in the constructor, not from the current
        // list contents.
        headerViewHolder.bind(date, time);
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tvLabel;
        TextView tvDesc;

        public HeaderViewHolder(View view) {
            super(view);

            tvLabel = (TextView) view.findViewById(R.id.tv_label);
            tvDesc = (TextView) view.findViewById(R.id.tv_description);
        }

        public void bind(String date, String time) {
            tvLabel.setText(date + " " + time);
            itemView.setSelected(false);
            // INVISIBLE rather than GONE keeps the description's space, so the header keeps the
            // height its layout defines.
            tvDesc.setVisibility(View.INVISIBLE);
        }
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;
        private TextView tvTrack;
        private TextView tvVenue;
        private ImageView ivBookmark;
        private View divider;

        private RelativeLayout unreadQuestionsLayout;
        private TextView tvUnreadQuestionsCount;

        public ChildViewHolder(View view) {
            super(view);

            tvTrack = (TextView) view.findViewById(R.id.tv_track);
            tvLabel = (TextView) view.findViewById(R.id.tv_title);
            tvVenue = (TextView) view.findViewById(R.id.tv_room);
            ivBookmark = (ImageView) view.findViewById(R.id.iv_bookmarked);
            unreadQuestionsLayout = (RelativeLayout) view.findViewById(R.id.agenda_unread_questions_count_circle);
            tvUnreadQuestionsCount = (TextView) view.findViewById(R.id.tv_unread_questions_count);
            divider = view.findViewById(R.id.divider);
        }

    }
}
