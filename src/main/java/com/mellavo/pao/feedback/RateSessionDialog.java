/*
 * Rates a whole session through the same base dialog as the speaker rating, with no speaker id or
 * name. The base posts the form built by getFormBody to getFormUrl, then calls storeRating to mark
 * the session as rated.
 */
package com.mellavo.pao.feedback;

import android.support.v4.app.FragmentManager;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.RatingAgenda;
import com.mellavo.pao.util.AppUtils;
import com.mellavo.pao.util.SheetsUtil;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;

/**
 * Rates a session: posted to the event's formSessionUrl, stored as RatingAgenda(sessionId).
 */
public class RateSessionDialog extends RateDialog {

  public static void showDialogFragment(OnRateActionListener host, FragmentManager fragmentManager, String lectureId) {
    // Both speaker arguments are null because the session form has no speaker fields.
    show(new RateSessionDialog(), host, fragmentManager, lectureId, null, null);
  }

  @Override
  Category getCategory() {
    return Category.AGENDA;
  }

  @Override
  String getTitle() {
    return getString(R.string.rate_session_title);
  }

  @Override
  String getFormUrl(Event event) {
    return event.formSessionUrl;
  }

  @Override
  String getFormBody(String name, String email, String contact, String rating, String comment)
      throws UnsupportedEncodingException {
    // If the lecture has not been read yet, the raw lectureId is sent as the topic; a read lecture
    // with a null title goes through orNone instead of falling back to the id.
    String topic = orNone(lecture != null ? lecture.lecture : lectureId);
    // As in the speaker form, only the contact, the last value, is appended with true.
    return SheetsUtil.KEY_RATE_SESS_TOPIC + AppUtils.appendUrlValue(topic, false)
        + SheetsUtil.KEY_RATE_SESS_RATING + AppUtils.appendUrlValue(rating, false)
        + SheetsUtil.KEY_RATE_SESS_COMMENT + AppUtils.appendUrlValue(comment, false)
        + SheetsUtil.KEY_RATE_SESS_RATED_BY + AppUtils.appendUrlValue(name, false)
        + SheetsUtil.KEY_RATE_SESS_EMAIL + AppUtils.appendUrlValue(email, false)
        + SheetsUtil.KEY_RATE_SESS_CONTACT + AppUtils.appendUrlValue(contact, true);
  }

  @Override
  void storeRating(Realm realm) {
    // Only the session id is set; createObject must run inside a write transaction on realm.
    RatingAgenda rating = realm.createObject(RatingAgenda.class);
    rating.setSessionId(lectureId);
  }
}
