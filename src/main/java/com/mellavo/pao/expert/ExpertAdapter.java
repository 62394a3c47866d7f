/*
 * Binds a list of Expert entries to rows and forwards taps, on a row or on its rating button, to
 * the listener together with that row's expert. The adapter copies the entries into its own list.
 * updateData replaces that list and redraws every row, so items added to or removed from the
 * caller's list only show after it is called again.
 */
package com.mellavo.pao.expert;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Expert;
import com.mellavo.pao.ui.ListAction;
import com.mellavo.pao.ui.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The speakers' rows (item_expert): photo and name; a tap calls onViewProfile. With hideRating
 * (as ExpertsFragment, which ignores ratings, passes it) the rating button stays hidden; otherwise
 * it calls onRateExpert.
 */
public class ExpertAdapter extends RecyclerView.Adapter<ExpertAdapter.ExpertViewHolder> {
  private final Context context;
  private final ListAction.OnExpertItemListener listener;
  private final boolean hideRating;
  /**
   * Owned by the adapter; only updateData changes it.
   */
  private final List<Expert> dataList = new ArrayList<>();

  public ExpertAdapter(Context context, ListAction.OnExpertItemListener listener, boolean hideRating) {
    this.context = context;
    this.listener = listener;
    this.hideRating = hideRating;
  }

  /**
   * data must not be null, because addAll throws on null after the old rows have already been
   * cleared.
   */
  public void updateData(List<Expert> data) {
    dataList.clear();
    dataList.addAll(data);
    // Every row is redrawn, which also updates the divider on the row that used to be last.
    notifyDataSetChanged();
  }

  @Override
  public ExpertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return new ExpertViewHolder(LayoutInflater.from(context).inflate(R.layout.item_expert, parent, false));
  }

  @Override
  public void onBindViewHolder(ExpertViewHolder holder, int position) {
    final Expert expert = dataList.get(position);
    holder.tvName.setText(expert.name);
    // ic_speaker_default is passed to UIUtils as the default image for this avatar.
    UIUtils.loadImageUsingPicasso(context, expert.imageLink, holder.avatar, R.drawable.ic_speaker_default);
    // The last row has no divider.
    holder.divider.setVisibility(position == dataList.size() - 1 ? View.GONE : View.VISIBLE);

    // Holders are reused, so both listeners are set again on every bind. Each new listener
    // captures this position's expert and replaces the one left from the holder's previous row.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onViewProfile(expert);
      }
    });
    // Visibility is also set on every bind, so a reused holder never keeps the state of its
    // previous row. The click listener is attached even when the button is hidden.
    holder.btnRating.setVisibility(hideRating ? View.GONE : View.VISIBLE);
    holder.btnRating.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onRateExpert(expert.id, expert.name);
      }
    });
  }

  @Override
  public int getItemCount() {
    return dataList.size();
  }

  /**
   * Finds its views once, when the holder is created, so binding does no lookups.
   */
  static class ExpertViewHolder extends RecyclerView.ViewHolder {
    TextView tvName;
    Button btnRating;
    ImageView avatar;
    View divider;

    ExpertViewHolder(View itemView) {
      super(itemView);
      tvName = itemView.findViewById(R.id.tv_name);
      btnRating = itemView.findViewById(R.id.btn_rating);
      avatar = itemView.findViewById(R.id.avatar);
      divider = itemView.findViewById(R.id.divider);
    }
  }
}
