/*
 * Lets the user ask a question about one lecture and writes it to the database as a Question. The
 * arguments supply the lecture id and the expert id and name. onStart reads the stored user and
 * queries the lecture. Once the lecture arrives, updateUI fills the form and wires the submit
 * button, and the agenda is queried for its program. doSendQuestion builds and sends the Question,
 * and its completion callback restores the form. onStop detaches both listeners.
 */
package com.mellavo.pao.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Agenda;
import com.mellavo.pao.data.model.Lecture;
import com.mellavo.pao.data.model.Question;
import com.mellavo.pao.data.model.User;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.ui.FirebaseFragment;
import com.mellavo.pao.ui.UIUtils;
import com.mellavo.pao.util.AppUtils;
import com.mellavo.pao.util.PreferencesWrapper;

public class AskQuestionFragment extends FirebaseFragment {
  private View containerForm;
  private ProgressBar progressBar;
  private TextView tvTrack, tvTopic;
  private TextInputEditText etQuestion;
  private TextWatcher questionWatcher;
  private CheckBox cbAnonymous;
  private View btnSubmit;

  /**
   * Changes only through the checkbox listener, which is attached only when the lecture allows
   * anonymous questions; otherwise it stays false.
   */
  private boolean isAnonymous;
  private String lectureId, expertId, expertName;
  private Lecture lecture;
  private Agenda agenda;
  private User user;

  private DatabaseReference lectureDatabaseReference, agendaDatabaseReference;

  public static Fragment getNewInstance(Bundle bundle) {
    AskQuestionFragment fragment = new AskQuestionFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    // Without the lecture id key the host activity is finished; the expert id and name default to
    // empty strings when missing.
    if (bundle != null && bundle.containsKey("com.mellavo.eesy.EXTRA_KEY_ID")) {
      lectureId = bundle.getString("com.mellavo.eesy.EXTRA_KEY_ID", "");
      expertId = bundle.getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", "");
      expertName = bundle.getString("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", "");
      DebugLog.w(this, "lectureId:" + lectureId + "|expertId:" + expertId + "|expertName:" + expertName + "***");
    } else {
      getActivity().finish();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.container_question, container, false);
    containerForm = rootView.findViewById(R.id.container_form);
    progressBar = rootView.findViewById(R.id.progress);
    tvTopic = rootView.findViewById(R.id.tv_title);
    tvTrack = rootView.findViewById(R.id.tv_track);
    etQuestion = rootView.findViewById(R.id.input_question);
    cbAnonymous = rootView.findViewById(R.id.cb_anonymous);
    btnSubmit = rootView.findViewById(R.id.btn_submit);
    // The button starts disabled and is enabled only by the text watcher once the question box is
    // non-empty.
    btnSubmit.setEnabled(false);
    AppUtils.applyDrawableBackground(getActivity(), btnSubmit.getBackground());
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (!isAdded()) return;

    // userRealm comes from the base class; when it is unset it is taken from the host activity,
    // which must be a FirebaseActivity.
    if (userRealm == null) {
      userRealm = ((FirebaseActivity) getActivity()).getUserRealm();
    }
    // Can be null when no user is stored; doSendQuestion falls back to the anonymous name and
    // email in that case.
    user = userRealm.where(User.class).findFirst();

    lectureDatabaseReference = Lecture.queryByKey(contentDatabaseReference, lectureId, lectureEventListener);
  }

  @Override
  public void onStop() {
    if (agendaDatabaseReference != null) {
      agendaDatabaseReference.removeEventListener(agendaEventListener);
    }
    if (lectureDatabaseReference != null) {
      lectureDatabaseReference.removeEventListener(lectureEventListener);
    }
    super.onStop();
  }

  protected void updateUI() {
    // Without a lecture the submit button never gets a click listener and stays disabled.
    if (lecture == null) {
      Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
      return;
    }
    // send analytics
    AnalyticsUtils.sendEvent("ask_question", "item_name",
        PreferencesWrapper.getEventCode(getActivity()) + "_" + lecture.lectureId);

    tvTrack.setText(lecture.track);
    tvTopic.setText(lecture.lecture);

    if (lecture.allowAskAnonymous) {
      cbAnonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          isAnonymous = isChecked;
        }
      });
    } else {
      cbAnonymous.setVisibility(View.GONE);
    }

    btnSubmit.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        doSendQuestion();
      }
    });
    // The watcher of the previous update is replaced, not added to.
    etQuestion.removeTextChangedListener(questionWatcher);
    questionWatcher = new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

      @Override public void afterTextChanged(Editable s) {
        // Text that is only whitespace still enables the button; the question is trimmed when it
        // is sent.
        if (TextUtils.isEmpty(s)) {
          btnSubmit.setEnabled(false);
        } else {
          btnSubmit.setEnabled(true);
        }
      }
    };
    etQuestion.addTextChangedListener(questionWatcher);
  }

  private ValueEventListener agendaEventListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      // This method is called once with the initial value and again
      // whenever data at this location is updated.
      DebugLog.w(AskQuestionFragment.this, "onDataChange dataSnapshotExists:"
          + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
      // The agenda supplies only the program; until it arrives, doSendQuestion sends an empty
      // program.
      if (dataSnapshot.exists()) {
        agenda = Agenda.parse(dataSnapshot);
      }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {}
  };

  private ValueEventListener lectureEventListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      // This method is called once with the initial value and again
      // whenever data at this location is updated.
      DebugLog.w(AskQuestionFragment.this, "onDataChange dataSnapshotExists:"
          + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
      // The agenda query starts only after the lecture is parsed, because its key is the lecture's
      // agendaId.
      if (dataSnapshot.exists()) {
        lecture = Lecture.parse(dataSnapshot);
        updateUI();
        agendaDatabaseReference = Agenda.queryByKey(contentDatabaseReference, lecture.agendaId, agendaEventListener);
      }
    }

    // Without a lecture, updateUI shows the error.
    @Override
    public void onCancelled(DatabaseError databaseError) {
      updateUI();
    }
  };

  private void doSendQuestion() {
    // When offline, only a toast is shown, and the form and button stay as they are.
    if (!DeviceUtils.isOnline(context)) {
      Toast.makeText(getActivity(), getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
    } else {
      UIUtils.hideKeyboard(getActivity().getCurrentFocus(), getActivity());
      UIUtils.showProgress(true, progressBar, containerForm);
      btnSubmit.setEnabled(false);

      String program = agenda != null ? agenda.program : "";
      String question = etQuestion.getText().toString().trim();

      String name = getString(R.string.anonymous);
      String email = getString(R.string.anonymous);

      // Each field falls back on its own. An empty email keeps the anonymous text, and an empty
      // full name takes the email. For example, with an email set and no full name, both name and
      // email are the email. With neither set, both stay anonymous.
      if (!isAnonymous && user != null && user.isValid()) {
        email = TextUtils.isEmpty(user.getEmail()) ? email : user.getEmail();
        name = TextUtils.isEmpty(user.getFullName()) ? email : user.getFullName();
      }

      String lectureTopic = tvTopic.getText().toString().trim();
      final String firebaseUserId = getFirebaseUserId();

      // The timestamp is in whole seconds since the epoch, not milliseconds.
      long time = System.currentTimeMillis() / 1000L;

      // lecture is non-null here because the submit button is wired only by updateUI after a
      // lecture has been parsed.
      Question data = new Question(lectureId, name, email, question, expertId, expertName, program,
          lecture.timeStart, time, lectureTopic);
      Question.sendQuestion(contentDatabaseReference, data, new DatabaseReference.CompletionListener() {
        @Override
        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
          DebugLog.w(AskQuestionFragment.this, "onComplete firebaseUserId:"
              + (firebaseUserId != null?firebaseUserId:"NULL")
              + "|databaseReference:" + ((databaseReference != null) ? databaseReference.getKey() : "NULL")
              + "|databaseError:" + ((databaseError != null) ? databaseError.getMessage() : "NULL") + "***");
          // The write can complete after the fragment is detached, so views are not touched then.
          if (!isAdded())
            return;

          // An error whose message is blank is treated as success.
          if (databaseError != null && !databaseError.getMessage().trim().contentEquals("")) {
            UIUtils.hideProgress(progressBar, containerForm);
            // Re-enabled so the user can retry without retyping the question.
            btnSubmit.setEnabled(true);
            Toast.makeText(getActivity(), getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
          } else {
            UIUtils.hideProgress(progressBar, containerForm);
            // Clearing the text makes the watcher disable the button again. Unchecking the box
            // resets isAnonymous through its listener when that listener is attached.
            etQuestion.setText("");
            cbAnonymous.setChecked(false);
            Toast.makeText(getActivity(), getString(R.string.success_ask_question), Toast.LENGTH_SHORT).show();
          }
        }
      });
    }
  }
}
