package com.mellavo.pao.agenda;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Expert;
import com.mellavo.pao.data.model.Lecture;
import com.mellavo.pao.ui.ListAction;

import io.realm.Realm;

/**
 * The experts of a lecture as LectureExpertSection lists them, with an ask control on each row.
 * The row of the signed-in user's own speaker entry offers neither rate nor ask.
 */

class AgendaExpertSection extends LectureExpertSection {
  private String speakerId;

  AgendaExpertSection(String sectionLabel, Lecture lecture, String speakerId, Realm realm, ListAction.OnExpertItemListener listener) {
    super(sectionLabel, lecture, realm, listener);
    this.speakerId = speakerId;
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int relativePosition) {
    super.onBindItemViewHolder(holder, relativePosition);
    final Expert expert = dataList.get(relativePosition);
    View btnAsk = holder.itemView.findViewById(R.id.btn_ask);

    if (!TextUtils.isEmpty(speakerId) && speakerId.equals(expert.id)) {
      holder.itemView.findViewById(R.id.btn_rating).setVisibility(View.GONE);
      btnAsk.setVisibility(View.GONE);
    } else {
      btnAsk.setVisibility(View.VISIBLE);
      btnAsk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.onAskExpertQuestion(expert);
        }
      });
    }
  }
}
