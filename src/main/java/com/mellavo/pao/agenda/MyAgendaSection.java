/*
 * Supplies one time slot of the user's saved lectures to a sectioned RecyclerView adapter: a
 * header with the slot's date and time range, followed by one row per lecture. The caller passes
 * the list, sets the slot's start and end through setSectionTime before the header is bound, and
 * may set a listener that receives row taps. When TimeUtils.isSessionOnGoing accepts the slot's
 * range, the header is marked selected and shows an ongoing label.
 */
package com.mellavo.pao.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Agenda;
import com.mellavo.pao.data.model.MyLecture;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class MyAgendaSection extends StatelessSection {
    /**
     * The caller's list itself is stored, not a copy, so removeFromList changes the caller's list
     * too; nothing here notifies the adapter afterwards.
     */
    private List<MyLecture> dataList;
    /**
     * Both stay 0 until setSectionTime is called, and the header is formatted from whatever they
     * hold when it is bound.
     */
    private long startTime;
    private long endTime;

    /**
     * May stay null, in which case row taps do nothing.
     */
    private OnMyAgendaActionListener listener;

    private Context context;

    public MyAgendaSection(Context context, List<MyLecture> dataList) {
        super(R.layout.item_header, R.layout.item_agenda);
        this.context = context;
        this.dataList = dataList;
    }

    public interface OnMyAgendaActionListener {
        void onViewDetail(MyLecture data);
    }

    public void setSectionTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setItemListener(OnMyAgendaActionListener listener) {
        this.listener = listener;
    }
    @Override
    public int getContentItemsTotal() {
        return this.dataList == null ? 0 : this.dataList.size();
    }

    public void removeFromList(MyLecture item) {
        // List.remove(Object) compares with equals and removes only the first match.
        this.dataList.remove(item);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChildViewHolder cHolder = (ChildViewHolder) holder;

        final MyLecture lecture = dataList.get(position);
        int arraySize = dataList.size();
        // An IllegalStateException thrown while binding is caught and ignored, leaving the row
        // bound only up to that point.
        try {
            // The track line shows only when the track is non-empty.
            if(!TextUtils.isEmpty(lecture.getTrack())) {
                cHolder.tvTrack.setText(lecture.getTrack());
                cHolder.tvTrack.setVisibility(View.VISIBLE);
            }
            else
                cHolder.tvTrack.setVisibility(View.GONE);

            cHolder.tvLabel.setText(lecture.getLecture());
            cHolder.itemView.setEnabled(true);
            cHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onViewDetail(lecture);
                }
            });

            if(!TextUtils.isEmpty(lecture.getVenue())) {
                cHolder.tvVenue.setText(lecture.getVenue());
                cHolder.tvVenue.setVisibility(View.VISIBLE);
            }
            else
                cHolder.tvVenue.setVisibility(View.GONE);

            // The bookmark icon is hidden on every row of this list.
            cHolder.ivBookmark.setVisibility(View.GONE);
            // Same divider rule as the lecture list: in a two-row section the second row never has
            // a divider, and the first has one unless its schedType is CONSECUTIVE_SCHED.
            if(position == arraySize - 1)
                    cHolder.divider.setVisibility(View.GONE);
            else if(lecture.getSchedType() == Agenda.CONSECUTIVE_SCHED && (position != arraySize - 1))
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
        hHolder.bind(context, startTime, endTime);
    }



//  Item Holder
    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel, tvTrack, tvVenue;
        private ImageView ivBookmark;
        private View divider;

        public ChildViewHolder(View itemView) {
            super(itemView);
            tvTrack = (TextView)itemView.findViewById(R.id.tv_track);
            tvLabel = (TextView)itemView.findViewById(R.id.tv_title);
            tvVenue = (TextView) itemView.findViewById(R.id.tv_room);
            ivBookmark = (ImageView) itemView.findViewById(R.id.iv_bookmarked);
            divider = itemView.findViewById(R.id.divider);
        }


    }

//  Header Holder
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel;
        private TextView tvDesc;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView)itemView.findViewById(R.id.tv_label);
            tvDesc = (TextView)itemView.findViewById(R.id.tv_description);
        }
        /**
         * The title always shows date and time, abbreviated and without the year. The ongoing
         * state is decided only by TimeUtils.isSessionOnGoing on the same start and end.
         */
        public void bind(Context context, long sectionTimeStart, long sectionTimeEnd) {
            String sectionTitle = TimeUtils.formatDate(context,
                    sectionTimeStart, sectionTimeEnd,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            tvLabel.setText(sectionTitle);

            if(TimeUtils.isSessionOnGoing(sectionTimeStart, sectionTimeEnd)) {
                // Selection is cleared in the other branch because holders are reused for other
                // sections.
                itemView.setSelected(true);
                tvDesc.setText(context.getString(R.string.label_ongoing));
                tvDesc.setAllCaps(true);
                tvDesc.setVisibility(View.VISIBLE);
            }
            else {
                // The label is made INVISIBLE rather than GONE, so its space is kept and the
                // header layout does not change whether the label shows or not.
                itemView.setSelected(false);
                // Invisible

                tvDesc.setVisibility(View.INVISIBLE);
            }
        }
    }
}
