/*
 * Rates one speaker in one session. showDialogFragment passes the base dialog the lecture id,
 * speaker id and speaker name. The base then uses getTitle, getFormUrl and getFormBody to post the
 * rating, and storeRating to record it. The form body looks up the speaker's role in the lecture
 * the base has read, so the role is filled only once that lecture is present.
 */
package com.mellavo.pao.feedback;

import android.support.v4.app.FragmentManager;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.Expert;
import com.mellavo.pao.data.model.RatingExpert;
import com.mellavo.pao.util.AppUtils;
import com.mellavo.pao.util.SheetsUtil;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;

/**
 * Rates a speaker of a session: posted to the event's formSpeakerUrl, stored as
 * RatingExpert(expertId, sessionId).
 */
public class RateExpertDialog extends RateDialog {

  public static void showDialogFragment(OnRateActionListener host, FragmentManager fragmentManager,
      String lectureId, String expertId, String expertName) {
    // The base's show takes lectureId, expertId and expertName in that order; the session dialog
    // passes null for the last two.
    show(new RateExpertDialog(), host, fragmentManager, lectureId, expertId, expertName);
  }

  @Override
  Category getCategory() {
    return Category.EXPERT;
  }

  @Override
  String getTitle() {
    return getString(R.string.rate_expert_title, expertName);
  }

  @Override
  String getFormUrl(Event event) {
    return event.formSpeakerUrl;
  }

  /**
   * The role is the speaker's role in the session, once the lecture has been read.
   */
  @Override
  String getFormBody(String name, String email, String contact, String rating, String comment)
      throws UnsupportedEncodingException {
    // The loop has no break, so if two entries share expertId the later one's role wins; with no
    // match, role stays null and goes through orNone.
    String role = null;
    if (lecture != null && lecture.experts != null) {
      for (Expert expert : lecture.experts) {
        if (expert.id != null && expert.id.equals(expertId)) {
          role = expert.role;
        }
      }
    }
    // The fields go in a fixed order, and only the contact, the last one, is appended with true.
    return SheetsUtil.KEY_RATE_SPKR_NAME + AppUtils.appendUrlValue(orNone(expertName), false)
        + SheetsUtil.KEY_RATE_SPKR_ROLE + AppUtils.appendUrlValue(orNone(role), false)
        + SheetsUtil.KEY_RATE_SPKR_RATING + AppUtils.appendUrlValue(rating, false)
        + SheetsUtil.KEY_RATE_SPKR_COMMENT + AppUtils.appendUrlValue(comment, false)
        + SheetsUtil.KEY_RATE_SPKR_RATED_BY + AppUtils.appendUrlValue(name, false)
        + SheetsUtil.KEY_RATE_SPKR_EMAIL + AppUtils.appendUrlValue(email, false)
        + SheetsUtil.KEY_RATE_SPKR_CONTACT + AppUtils.appendUrlValue(contact, true);
  }

  @Override
  void storeRating(Realm realm) {
    // createObject must run inside a write transaction on realm.
    RatingExpert rating = realm.createObject(RatingExpert.class);
    rating.setExpertId(expertId);
    rating.setSessionId(lectureId);
  }
}
