/*
 * A section of the sectioned RecyclerView adapter. The constructor gives it the header and row
 * layouts, getContentItemsTotal tells the adapter how many rows it has, and the adapter calls the
 * bind methods for each row and for the header. Call setSectionTime before the header binds, or
 * the range is 0 to 0. Row clicks go to whatever listener setItemListener last set.
 */
package com.mellavo.pao.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Agenda;
import com.mellavo.pao.data.model.MyLecture;
import com.mellavo.pao.ui.ListAction;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.util.List;

/**
 * One time slot of a day's schedule. The header shows the slot's time range and an "ongoing"
 * label while it runs; each row shows a session's program, track and venue, its bookmark mark and
 * its unread-questions count.
 */
public class AgendaSection extends StatelessSection {
    /**
     * Held by reference and read on every bind, so changes to the list show once the adapter is
     * notified; null means the section has no rows.
     */
    private List<Agenda> dataList;
    private Realm realm;
    /**
     * Both stay 0 until setSectionTime is called; the header reads them each time it binds.
     */
    private long startTime;
    private long endTime;

    /**
     * Optional: with none set, a row click does nothing.
     */
    private ListAction.OnItemListener<Agenda> listener;

    /**
     * With a Realm, a row shows the bookmark mark when a MyLecture of one of the session's
     * lectures is stored.
     */
    public AgendaSection(List<Agenda> dataList, Realm realm) {
        super(R.layout.item_header, R.layout.item_agenda);
        this.dataList = dataList;
        this.realm = realm;
    }

    /**
     * Without a Realm, the bookmark mark is never shown.
     */
    public AgendaSection(List<Agenda> dataList) {
        this(dataList, null);
    }

    /**
     * A header that is already on screen keeps its old range until it is bound again.
     */
    public void setSectionTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setItemListener(ListAction.OnItemListener<Agenda> listener) {
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        return this.dataList == null ? 0 : this.dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because getItemViewHolder builds every row holder this section binds.
        ChildViewHolder cHolder = (ChildViewHolder) holder;

        final Agenda agenda = dataList.get(position);
        // Used only to find the last row, whose divider is hidden.
        int arraySize = dataList.size();
        // An IllegalStateException, which Realm throws when used after close, ends the bind early;
        // steps not yet run leave the recycled row with its earlier values.
        try {
            cHolder.tvLabel.setText(agenda.program);
            // Holders are recycled, so each state is set again on every bind rather than only when
            // it changes.
            cHolder.itemView.setEnabled(true);
            // Set again on each bind so a recycled view reports the agenda it now shows, not the
            // one it showed before.
            cHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(agenda);
                }
            });

            // The else branch is needed because a recycled row may still show the previous
            // session's track.
            if (!TextUtils.isEmpty(agenda.track)) {
                cHolder.tvTrack.setText(agenda.track);
                cHolder.tvTrack.setVisibility(View.VISIBLE);
            }
            else
                cHolder.tvTrack.setVisibility(View.GONE);

            if (agenda.venue != null && !TextUtils.isEmpty(agenda.venue.name)) {
                cHolder.tvVenue.setText(agenda.venue.name);
                cHolder.tvVenue.setVisibility(View.VISIBLE);
            }
            else
                cHolder.tvVenue.setVisibility(View.GONE);

            // Marked while any lecture of the session is bookmarked, looked up again on every bind.
            boolean isBookmarked = realm != null
                    && realm.where(MyLecture.class).equalTo("agendaId", agenda.id).findFirst() != null;
            cHolder.ivBookmark.setVisibility(isBookmarked ? View.VISIBLE : View.GONE);

            // A count of 0 or less hides the circle; a count of 3 shows "3".
            if (agenda.unreadQuestionsCount > 0) {
                cHolder.tvUnreadQuestionsCount.setText(String.valueOf(agenda.unreadQuestionsCount));
                cHolder.unreadQuestionsLayout.setVisibility(View.VISIBLE);
            }
            else
                cHolder.unreadQuestionsLayout.setVisibility(View.GONE);

            // With 3 rows, the row at position 2 has no divider; a CONSECUTIVE_SCHED row also
            // hides its divider, and any other row shows one.
            if (position == arraySize - 1)
                cHolder.divider.setVisibility(View.GONE);
            else if (agenda.schedType == Agenda.CONSECUTIVE_SCHED)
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
        // Holds because getHeaderViewHolder builds every header holder for this section.
        HeaderViewHolder hHolder = (HeaderViewHolder) holder;
        hHolder.bind(startTime, endTime);
    }

//  Item Holder
    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated view, so a bind needs no findViewById.
         */
        private TextView tvLabel, tvTrack, tvVenue, tvUnreadQuestionsCount;
        private ImageView ivBookmark;
        private RelativeLayout unreadQuestionsLayout;
        private View divider;

        public ChildViewHolder(View itemView) {
            super(itemView);
            tvTrack = (TextView) itemView.findViewById(R.id.tv_track);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_title);
            tvVenue = (TextView) itemView.findViewById(R.id.tv_room);
            ivBookmark = (ImageView) itemView.findViewById(R.id.iv_bookmarked);
            unreadQuestionsLayout = (RelativeLayout) itemView.findViewById(R.id.agenda_unread_questions_count_circle);
            tvUnreadQuestionsCount = (TextView) itemView.findViewById(R.id.tv_unread_questions_count);
            divider = itemView.findViewById(R.id.divider);
        }
    }

//  Header Holder
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel;
        private TextView tvDesc;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_description);
        }

        /**
         * The label shows the time range only: the day is the tab's. Ongoing status is checked
         * when the header is bound.
         */
        public void bind(long sectionTimeStart, long sectionTimeEnd) {
            Context context = itemView.getContext();
            tvLabel.setText(TimeUtils.formatDate(context, sectionTimeStart, sectionTimeEnd,
                    DateUtils.FORMAT_SHOW_TIME));

            // Ongoing status is read only when the header binds; the header does not update itself
            // when the slot starts or ends.
            if (TimeUtils.isSessionOnGoing(sectionTimeStart, sectionTimeEnd)) {
                // Set here and cleared in the other branch, because header views are recycled
                // across slots.
                itemView.setSelected(true);
                tvDesc.setText(context.getString(R.string.label_ongoing));
                tvDesc.setAllCaps(true);
                tvDesc.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE keeps the header the same height whether the slot is ongoing or not.
                itemView.setSelected(false);
                tvDesc.setVisibility(View.INVISIBLE);
            }
        }
    }
}
