/*
 * Binds poll options to rows that work in two modes. Before the poll is answered, each row shows a
 * radio button, and a tap selects it and reports the option to the listener. Once the poll is
 * answered and there is at least one response, each row shows its share of the responses as a
 * percentage and as a background fill level, and the user's chosen option gets a distinct
 * background. The setters only store state and do not redraw rows; updateDataList triggers the
 * full rebind.
 */
package com.mellavo.pao.feedback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aplit.dev.utilities.FormatUtility;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.PollOption;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final LayoutInflater layoutInflater;
  private OnItemInteractionListener listener;
  private List<PollOption> dataList;
  private FirebaseActivity activity;
  private String optionId;
  private boolean showItemImages, hasAnsweredPoll;
  private int totalCount;
  /**
   * The position of the row tapped in this adapter, or -1 before any tap; it drives which radio
   * button is checked.
   */
  private int selectedPos = -1;
  /**
   * Holds the theme's selectable item background, resolved once, which unanswered rows use as
   * their background resource.
   */
  private TypedValue itemBgValue;

  interface OnItemInteractionListener {
    void onItemClicked(PollOption item);
  }

  public PollAdapter(FirebaseActivity firebaseActivity, OnItemInteractionListener listener) {
    activity = firebaseActivity;
    layoutInflater = (LayoutInflater) firebaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    dataList = new ArrayList<>();
    this.listener = listener;
    itemBgValue = new TypedValue();
    firebaseActivity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, itemBgValue, true);
  }

  /**
   * Keeps the given list itself rather than a copy and rebinds every row.
   */
  public void updateDataList(List<PollOption> dataList) {
    this.dataList = dataList;
    notifyDataSetChanged();
  }

  /**
   * Used only when the poll is answered; 0 keeps rows in selection mode, so no division by zero
   * happens.
   */
  public void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public void setHasAnsweredPoll(boolean hasAnsweredPoll) {
    this.hasAnsweredPoll = hasAnsweredPoll;
  }

  public void showItemImages(boolean isVisible) {
    this.showItemImages = isVisible;
  }

  public void setSelectedOptionId(String optionId) {
    this.optionId = optionId;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = layoutInflater.inflate(R.layout.item_poll, parent, false);
    return new PollViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof PollViewHolder) {
      ((PollViewHolder) holder).bindView(position);
    }
  }

  @Override
  public int getItemCount() {
    return dataList == null ? 0 : dataList.size();
  }

  private class PollViewHolder extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private RadioButton radioBtn;
    private TextView tvPercentage, tvValue;

    PollViewHolder(View view) {
      super(view);
      imageView = view.findViewById(R.id.pollImage);
      radioBtn = view.findViewById(R.id.radio);
      tvValue = view.findViewById(R.id.tv_value);
      tvPercentage = view.findViewById(R.id.tv_percentage);
    }

    void bindView(final int position) {
      final PollOption item = dataList.get(position);
      tvValue.setText(item.value);

      if (showItemImages) {
        imageView.setVisibility(View.VISIBLE);
        AppUtils.applyImageCache(activity,
            item.imageUrl, imageView, R.drawable.ic_image_default_small, true, null);
        // Holders are recycled, so the click listener is cleared when the image URL is blank and a
        // previous row's listener does not linger.
        if (FormatUtility.isValidTrim(item.imageUrl)) {
          imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              ShowPollItemImage.show(activity, item.imageUrl);
            }
          });
        } else {
          imageView.setOnClickListener(null);
        }
      } else {
        imageView.setVisibility(View.GONE);
      }

      // show the response percentage once the poll has been answered
      if (hasAnsweredPoll && totalCount > 0) {
        // The share is truncated to a whole percent. For example, 3 responses out of 8 give 37.5,
        // stored as 37, shown as "37%", and set as level 3700 of the drawable's 0 to 10000 range.
        double percentComplete = (int) (((double) item.responseCount / (double) totalCount) * 100d);
        tvPercentage.setText(String.format(Locale.US, "%1$d%%", (int)percentComplete));
        tvPercentage.setVisibility(View.VISIBLE);
        itemView.setBackgroundResource(R.drawable.poll_bg_level);
        // optionId is the user's chosen option; item.id must be non-null here.
        if (item.id.equals(optionId)) {
          itemView.setBackgroundResource(R.drawable.poll_bg_selected_level);
        }
        itemView.getBackground().setLevel((int)(percentComplete*100));
        radioBtn.setVisibility(View.GONE);
        // Answered rows are disabled so no new choice can be made.
        if (itemView.isEnabled()) {
          itemView.setEnabled(false);
        }
      } else {
        if (!itemView.isEnabled()) {
          itemView.setEnabled(true);
        }
        if (selectedPos == position) {
          radioBtn.setChecked(true);
        } else {
          radioBtn.setChecked(false);
        }
        itemView.setBackgroundResource(itemBgValue.resourceId);
        // The previous and the new positions are both redrawn, so only one radio button stays
        // checked. The listener hears about the tap before the redraw.
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            int prevSelection = selectedPos;
            selectedPos = position;
            listener.onItemClicked(item);
            notifyItemChanged(prevSelection);
            notifyItemChanged(selectedPos);
          }
        });
        radioBtn.setVisibility(View.VISIBLE);
        tvPercentage.setVisibility(View.GONE);
      }
    }
  }
}
