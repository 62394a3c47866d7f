/*
 * Lists a lecture's experts under one header label as a section of a sectioned RecyclerView,
 * filled one expert at a time through updateDataList. Each row shows the expert's name and avatar
 * and opens the profile through the listener when tapped. For a ratable lecture, a row also shows
 * a rate button that is selected when the given Realm holds a RatingExpert for that expert and
 * lecture.
 */
package com.mellavo.pao.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Expert;
import com.mellavo.pao.data.model.Lecture;
import com.mellavo.pao.data.model.RatingExpert;
import com.mellavo.pao.ui.ListAction;
import com.mellavo.pao.ui.UIUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Section adapter for the experts of a lecture, with the rating realm being passed in
 */

class LectureExpertSection extends StatelessSection {
  private String label;
  ListAction.OnExpertItemListener listener;
  /**
   * Experts are kept in the order they were added, and a row's position indexes into this list
   * directly.
   */
  List<Expert> dataList;
  private Realm realm;
  private Lecture lecture;

  /**
   * The header and row layouts are fixed to item_header and item_expert.
   */
  LectureExpertSection(String sectionLabel, Lecture lecture, Realm realm, ListAction.OnExpertItemListener listener) {
    super(R.layout.item_header, R.layout.item_expert);
    this.label = sectionLabel;
    this.realm = realm;
    this.lecture = lecture;
    this.listener = listener;
    dataList = new ArrayList<>();
  }

  void updateDataList(Expert expert) {
    dataList.add(expert);
  }

  @Override
  public int getContentItemsTotal() {
    // The list is created in the constructor, so this returns the number of experts added so far.
    return (dataList == null) ? 0 : dataList.size();
  }

  @Override
  public RecyclerView.ViewHolder getItemViewHolder(View view) {
    return new ChildViewHolder(view);
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int relativePosition) {
    ((ChildViewHolder) holder).bind(dataList, relativePosition, listener, realm, lecture);
  }

  @Override
  public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
    return new ParentViewHolder(view);
  }

  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    ((ParentViewHolder) holder).bind(label);
  }

  private static class ChildViewHolder extends RecyclerView.ViewHolder {
    TextView tvLabel;
    Button btnRating;
    ImageView avatar;
    View divider;

    ChildViewHolder(View itemView) {
      super(itemView);
      tvLabel = (TextView) itemView.findViewById(R.id.tv_name);
      btnRating = (Button) itemView.findViewById(R.id.btn_rating);
      avatar = (ImageView) itemView.findViewById(R.id.avatar);
      divider = itemView.findViewById(R.id.divider);
    }

    /**
     * Any exception thrown while binding is swallowed, so the row may keep the state of an earlier
     * bind.
     */
    void bind(List<Expert> dataList, int position, final ListAction.OnExpertItemListener listener, Realm realm, Lecture lecture) {
      try {
        Context context = itemView.getContext();
        final Expert expert = dataList.get(position);
        int totalSize = dataList.size();

        tvLabel.setText(expert.name);

        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            listener.onViewProfile(expert);
          }
        });
        UIUtils.loadImageUsingPicasso(context, expert.imageLink, avatar, R.drawable.ic_speaker_default);

        //show rating button if lecture is ratable, selected if already rated, else remove button
        if (lecture.isRatable) {
          // Both the expert id and the session id must match, so a rating of the same expert in
          // another lecture does not count. The lookup runs on every bind, so a redraw picks up
          // newly saved ratings.
          RatingExpert ratingExpert = realm.where(RatingExpert.class).equalTo("expertId", expert.id).equalTo("sessionId", lecture.lectureId).findFirst();
          btnRating.setVisibility(View.VISIBLE);
          if (ratingExpert != null) {
            btnRating.setSelected(true);
          } else {
            btnRating.setSelected(false);
          }

          btnRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (listener != null) {
                listener.onRateExpert(expert.id, expert.name);
              }
            }
          });
        } else {
          btnRating.setVisibility(View.GONE);
        }

        // The last row hides its divider. For example, with three experts only position 2 has
        // none.
        if (position == totalSize - 1) {
          divider.setVisibility(View.GONE);
        } else {
          divider.setVisibility(View.VISIBLE);
        }

      } catch (Exception e) {
      }


    }

  }

  /**
   * Header row that shows the section label.
   */
  static class ParentViewHolder extends RecyclerView.ViewHolder {
    TextView tvLabel;

    public ParentViewHolder(View view) {
      super(view);
      tvLabel = (TextView) view.findViewById(R.id.tv_label);
    }

    public void bind(String label) {
      tvLabel.setText(label);
    }
  }
}
