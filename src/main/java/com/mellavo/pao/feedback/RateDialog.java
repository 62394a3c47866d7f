/*
 * Collects a star rating and an optional comment, builds a form body from them and the stored
 * user, and posts it to a URL that a subclass picks from the host's event. Subclasses supply the
 * category, title, URL, body and the Realm write. show puts the ids into the arguments and sets
 * the result listener. The listener is not saved, so a dialog recreated by the system reports no
 * result. On submit, onSuccess stores the rating, reports success and dismisses, while
 * onRateFailed reports failure and restores the form.
 */
package com.mellavo.pao.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aplit.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.data.DataTaskCallback;
import com.mellavo.pao.data.PostDataTask;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.Lecture;
import com.mellavo.pao.data.model.User;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.ui.UIUtils;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;

/**
 * A star rating with an optional comment, posted to one of the event's forms. Submit stays off
 * until a star is chosen. A successful post stores the rating in the default Realm and reports it
 * to the host; a failed one reports failure and stores nothing. The host must be a FirebaseActivity.
 */
public abstract class RateDialog extends DialogFragment {
  /**
   * Sent back with each result so the host can tell which kind of rating finished.
   */
  public enum Category {
    AGENDA, EXPERT
  }

  public interface OnRateActionListener {
    void onRateResult(boolean isSuccess, Category category);
  }

  /**
   * Read from the arguments in onCreate; each one is null if show was given null.
   */
  protected String lectureId, expertId, expertName;
  /**
   * Read once for the form's topic and role; null until it arrives.
   */
  protected Lecture lecture;

  private OnRateActionListener listener;
  private View containerForm, btnSubmit;
  private ProgressBar progressBar;
  private RatingBar ratingBar;
  private EditText etComment;

  abstract Category getCategory();

  abstract String getTitle();

  abstract String getFormUrl(Event event);

  /**
   * The form body, built with AppUtils.appendUrlValue. Blank user details come as "none".
   */
  abstract String getFormBody(String name, String email, String contact, String rating, String comment)
      throws UnsupportedEncodingException;

  /**
   * Runs inside a transaction on the default Realm.
   */
  abstract void storeRating(Realm realm);

  /**
   * The tag is the subclass's simple name, so each kind of dialog has its own tag in the fragment
   * manager.
   */
  static void show(RateDialog dialog, OnRateActionListener host, FragmentManager fragmentManager,
      String lectureId, String expertId, String expertName) {
    Bundle bundle = new Bundle();
    bundle.putString("com.mellavo.eesy.EXTRA_KEY_ID", lectureId);
    bundle.putString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", expertId);
    bundle.putString("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", expertName);
    dialog.setArguments(bundle);
    dialog.listener = host;
    dialog.show(fragmentManager, dialog.getClass().getSimpleName());
  }

  /**
   * A blank value becomes "none", as the schedule form does.
   */
  static String orNone(String value) {
    // A non-blank value is trimmed, for example "  x " becomes "x"; null, "" and "   " all become
    // "none".
    return FormatUtility.isValidTrim(value) ? value.trim() : "none";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    // getArguments is null unless show or setArguments ran first, so the dialog has to be opened
    // through show.
    lectureId = bundle.getString("com.mellavo.eesy.EXTRA_KEY_ID");
    expertId = bundle.getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID");
    expertName = bundle.getString("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID");

    // This read starts before the view exists. If it has not finished by the time of submit,
    // lecture is still null then.
    Lecture.queryByKeyOnce(MainApp.getContentDatabaseReference(), lectureId, new ValueEventListener() {
      @Override
      public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot.exists()) {
          lecture = Lecture.parse(dataSnapshot);
        }
      }

      @Override
      public void onCancelled(DatabaseError databaseError) {}
    });
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.dialog_rate, container, false);
    containerForm = rootView.findViewById(R.id.container_form);
    progressBar = rootView.findViewById(R.id.progress);
    ratingBar = rootView.findViewById(R.id.rating_bar);
    etComment = rootView.findViewById(R.id.input_comment);
    btnSubmit = rootView.findViewById(R.id.btn_submit);
    ((TextView) rootView.findViewById(R.id.tv_title)).setText(getTitle());

    // Off until the bar reports a rating above zero; clearing back to zero stars turns it off
    // again.
    btnSubmit.setEnabled(false);
    ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
      @Override
      public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        btnSubmit.setEnabled(rating > 0);
      }
    });
    btnSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doSubmitRating();
      }
    });
    return rootView;
  }

  private void doSubmitRating() {
    final FirebaseActivity activity = (FirebaseActivity) getActivity();
    // getFormUrl is only called when the host already has an event; otherwise url is null and is
    // logged as NULL.
    String url = activity.event != null ? getFormUrl(activity.event) : null;
    // Reads the single stored User; if there is none, every detail falls back to "none" through
    // orNone.
    User user = activity.getUserRealm().where(User.class).findFirst();
    DebugLog.w(this, "doSubmitRating category:" + getCategory() + "|url:" + (url != null ? url : "NULL") + "***");

    try {
      // The float rating is cut to an int, so 3.5 stars is sent as "3". The comment is trimmed
      // but, unlike the user details, an empty comment stays empty.
      String body = getFormBody(
          orNone(user != null ? user.getFullName() : null),
          orNone(user != null ? user.getEmail() : null),
          orNone(user != null ? user.getContactNumber() : null),
          String.valueOf((int) ratingBar.getRating()),
          etComment.getText().toString().trim());
      // Progress is shown only once the body is built, so an encoding failure never gets this far.
      UIUtils.showProgress(true, progressBar, containerForm);
      btnSubmit.setEnabled(false);
      new PostDataTask(new DataTaskCallback() {
        @Override
        public void onSuccess() {
          // The Realm write runs before the listener is called, so a host reacting to success
          // already finds the stored rating.
          activity.getDefaultRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
              storeRating(realm);
            }
          });
          if (listener != null) {
            listener.onRateResult(true, getCategory());
          }
          // The post can finish after the dialog is gone. The toast and the dismiss need the
          // dialog to be attached, while the Realm write and the listener run regardless.
          if (isAdded()) {
            Toast.makeText(activity, getString(R.string.success_rate), Toast.LENGTH_SHORT).show();
            // dismissAllowingStateLoss avoids an exception when the result arrives after the host
            // has saved its state.
            dismissAllowingStateLoss();
          }
        }

        @Override
        public void onFailure() {
          onRateFailed();
        }
      }).execute(url, body);
    } catch (UnsupportedEncodingException e) {
      // An encoding error is reported the same way as a failed post.
      PrintException.print(this, e);
      onRateFailed();
    }
  }

  /**
   * Nothing is stored; the form stays open for another try.
   */
  private void onRateFailed() {
    if (listener != null) {
      listener.onRateResult(false, getCategory());
    }
    if (isAdded()) {
      UIUtils.hideProgress(progressBar, containerForm);
      // Submit is re-enabled only if a star is still chosen, the same rule the rating bar listener
      // applies.
      btnSubmit.setEnabled(ratingBar.getRating() > 0);
      Toast.makeText(getActivity(), getString(R.string.error_rate), Toast.LENGTH_SHORT).show();
    }
  }
}
