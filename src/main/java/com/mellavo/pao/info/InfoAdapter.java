/*
 * Renders one Row type for both the info lists and the detail screens. The adapter keeps its own
 * list, which updateData replaces whole, and binds each position through RowHolder. showDetail
 * builds a RowHolder directly on the activity's included row view and calls the same bind, so a
 * detail screen and a list item draw a Row the same way. setText is the shared rule that hides any
 * empty text.
 */
package com.mellavo.pao.info;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.pao.R;
import com.mellavo.pao.ui.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the info menu's lists (item_info): an image, a title and up to two lines under it.
 * The detail screens (container_info_detail) show one such row above a description.
 */
public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.RowHolder> {

    /**
     * One row. A placeholderRes of 0 means the row has no image; empty texts are hidden. A row with
     * an Intent starts it when tapped.
     */
    public static class Row {
        final String imageUrl;
        final int placeholderRes;
        final String title;
        final String subtitle;
        final String detail;
        final Intent intent;

        public Row(String imageUrl, int placeholderRes, String title, String subtitle, String detail,
                   Intent intent) {
            this.imageUrl = imageUrl;
            this.placeholderRes = placeholderRes;
            this.title = title;
            this.subtitle = subtitle;
            this.detail = detail;
            this.intent = intent;
        }
    }

    /**
     * The adapter's own copy, so later changes to the caller's list do not show until updateData
     * runs again.
     */
    private final List<Row> rows = new ArrayList<>();

    /**
     * Clears, copies and redraws everything; a null list throws from addAll after the old rows
     * have already been cleared.
     */
    public void updateData(List<Row> data) {
        rows.clear();
        rows.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_info, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    /**
     * Fills container_info_detail: the row on top, the description under it.
     */
    public static void showDetail(Activity activity, Row row, String description) {
        // This holder lives only for the call and belongs to no adapter.
        new RowHolder(activity.findViewById(R.id.info_row)).bind(row);
        setText((TextView) activity.findViewById(R.id.tv_description), description);
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // TextUtils.isEmpty counts null as empty, so a null text hides the view too.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        ImageView ivImage;
        TextView tvTitle;
        TextView tvSubtitle;
        TextView tvDetail;

        RowHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvSubtitle = itemView.findViewById(R.id.tv_subtitle);
            tvDetail = itemView.findViewById(R.id.tv_detail);
        }

        void bind(final Row row) {
            // The image URL is ignored when the placeholder is 0.
            if (row.placeholderRes == 0) {
                ivImage.setVisibility(View.GONE);
            } else {
                ivImage.setVisibility(View.VISIBLE);
                UIUtils.loadImageUsingPicasso(itemView.getContext(), row.imageUrl, ivImage,
                        row.placeholderRes);
            }
            setText(tvTitle, row.title);
            setText(tvSubtitle, row.subtitle);
            setText(tvDetail, row.detail);

            // Holders are recycled, so a row without an Intent must clear the listener an earlier
            // row left behind; setOnClickListener makes the view clickable, which is undone here.
            if (row.intent == null) {
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener holds the final row, so it starts the Intent of the Row
                        // bound at this moment.
                        view.getContext().startActivity(row.intent);
                    }
                });
            }
        }
    }
}
