/*
 * Supplies one group of lectures to a sectioned RecyclerView adapter: a header row showing a fixed
 * label, followed by one row per added lecture. The owner creates it with the header text and a
 * click listener and fills it through addItem. The adapter then asks it for counts, holders and
 * bindings, and a tap on a row hands that row's lecture to the listener.
 */
package com.mellavo.pao.agenda;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Agenda;
import com.mellavo.pao.data.model.Lecture;
import com.mellavo.pao.ui.ListAction;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.util.ArrayList;

public class LectureSection extends StatelessSection {
    private Realm realm;
    private String label;
    private ListAction.OnItemListener<Lecture> listener;
    /**
     * Created empty in the constructor; rows appear in the order addItem was called.
     */
    private ArrayList<Lecture> lecturesList;

    public LectureSection(Realm realm, ListAction.OnItemListener<Lecture> listener,
                          String label) {
        super(R.layout.item_header, R.layout.item_agenda);
        this.realm = realm;
        this.listener = listener;
        this.label = label;
        this.lecturesList = new ArrayList<>();
    }

    public void addItem (Lecture item) {
        DebugLog.w("LectureSection", "addItem lecture:"
                + (item != null ? item.lecture : "NULL") + "***");
        this.lecturesList.add(item);
    }

    @Override
    public int getContentItemsTotal() {
        return this.lecturesList == null ? 0 : this.lecturesList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {

        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final ChildViewHolder cHolder = (ChildViewHolder) holder;

        final Lecture lecture = lecturesList.get(position);
        int arraySize = lecturesList.size();

        // An IllegalStateException thrown while binding is caught and ignored, leaving the row
        // bound only up to that point.
        try {
            cHolder.tvLabel.setText(lecture.lecture);
            cHolder.itemView.setEnabled(true);
            cHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(lecture);
                }
            });

            // The venue line is hidden when the lecture has no venue or the venue's name is empty.
            if(lecture.venue != null && lecture.venue.name != null
                    && !TextUtils.isEmpty(lecture.venue.name)) {
                cHolder.tvVenue.setText(lecture.venue.name);
                cHolder.tvVenue.setVisibility(View.VISIBLE);
            }
            else
                cHolder.tvVenue.setVisibility(View.GONE);

            // The divider is hidden under the last row and under any lecture with
            // CONSECUTIVE_SCHED. In a three-row section, position 2 never shows one, and position
            // 0 shows one only if its schedType differs from CONSECUTIVE_SCHED.
            if(position == arraySize - 1)
                cHolder.divider.setVisibility(View.GONE);
            else if(lecture.schedType == Agenda.CONSECUTIVE_SCHED && (position != arraySize - 1))
                cHolder.divider.setVisibility(View.GONE);
            else
                cHolder.divider.setVisibility(View.VISIBLE);
        }
        catch (IllegalStateException e) {
        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder hHolder = (HeaderViewHolder) holder;
        // The header text is fixed at construction; LectureListActivity passes a formatted time
        // range.
        hHolder.tvLabel.setText(label);
    }


    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;

        HeaderViewHolder(View view) {
            super(view);

            tvLabel = (TextView) view.findViewById(R.id.tv_label);
        }
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;
        ImageView ivBookmark;
        View divider;
        TextView tvVenue;

        ChildViewHolder(View view) {
            super(view);

            tvLabel = (TextView) view.findViewById(R.id.tv_title);
            tvVenue = (TextView) view.findViewById(R.id.tv_room);
            ivBookmark = (ImageView) view.findViewById(R.id.iv_bookmarked);
            divider = view.findViewById(R.id.divider);
        }
    }
}
