package com.mellavo.pao.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.aplit.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.PollOption;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.ui.FirebaseFragment;
import com.mellavo.pao.ui.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One poll under poll/<key>: its options as a single-choice list with a submit button, then the
 * percentages once the signed-in user has answered (answers/<uid> = optionId). The key is the
 * lecture's poll key from the arguments, else the event's pollUrl.
 */
public class PollFragment extends FirebaseFragment {
  private RecyclerView recyclerView;
  private View btnSubmit, emptyView;
  private PollAdapter pollAdapter;

  private String lecturePollKey, selectedOptionId;
  private List<PollOption> options = new ArrayList<>();
  private DatabaseReference eventDatabaseReference, pollDatabaseReference;

  /**
   * The event's poll (the schedule's Poll tab).
   */
  public static PollFragment getNewInstance() {
    return new PollFragment();
  }

  /**
   * A lecture's poll: the bundle holds its key as com.mellavo.eesy.EXTRA_POLL_KEY.
   */
  public static PollFragment getNewInstance(Bundle bundle) {
    PollFragment fragment = new PollFragment();
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    if (bundle != null) {
      lecturePollKey = bundle.getString("com.mellavo.eesy.EXTRA_POLL_KEY");
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.container_poll, container, false);
    recyclerView = rootView.findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    pollAdapter = new PollAdapter((FirebaseActivity) getActivity(), new PollAdapter.OnItemInteractionListener() {
      @Override
      public void onItemClicked(PollOption item) {
        selectedOptionId = item.id;
        btnSubmit.setEnabled(true);
      }
    });
    recyclerView.setAdapter(pollAdapter);

    // Submit stays off until an option is picked, and hidden until the poll has loaded.
    btnSubmit = rootView.findViewById(R.id.btn_submit);
    btnSubmit.setEnabled(false);
    btnSubmit.setVisibility(View.GONE);
    btnSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        doSubmitVote();
      }
    });

    emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_empty_sched,
        getString(R.string.empty_poll_main), getString(R.string.empty_poll_desc));
    return rootView;
  }

  @Override
  public void onStart() {
    super.onStart();
    // The event is read first: it tells whether option images are shown, and gives the event's
    // poll key when no lecture's key was passed.
    eventDatabaseReference = Event.queryOnce(contentDatabaseReference, eventValueListener);
  }

  @Override
  public void onStop() {
    if (eventDatabaseReference != null) {
      eventDatabaseReference.removeEventListener(eventValueListener);
    }
    if (pollDatabaseReference != null) {
      pollDatabaseReference.removeEventListener(pollValueListener);
    }
    super.onStop();
  }

  private ValueEventListener eventValueListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      Event event = dataSnapshot.exists() ? dataSnapshot.getValue(Event.class) : null;
      pollAdapter.showItemImages(event != null && event.isPollImageEnabled);

      String pollKey = lecturePollKey != null ? lecturePollKey : (event != null ? event.pollUrl : null);
      DebugLog.w(PollFragment.this, "pollKey:" + (pollKey != null ? pollKey : "NULL") + "***");
      if (FormatUtility.isValidTrim(pollKey)) {
        pollDatabaseReference = contentDatabaseReference.child("poll").child(pollKey);
        pollDatabaseReference.addValueEventListener(pollValueListener);
      } else {
        emptyView.setVisibility(View.VISIBLE);
      }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {}
  };

  /**
   * Redraws on every change: the options before the user's answer, the percentages after it.
   */
  private ValueEventListener pollValueListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      options = new ArrayList<>();
      long totalCount = 0;
      for (DataSnapshot child : dataSnapshot.child("options").getChildren()) {
        PollOption option = child.getValue(PollOption.class);
        option.id = child.getKey();
        options.add(option);
        totalCount += option.responseCount;
      }

      String uid = getFirebaseUserId();
      String answer = uid != null ? EESYJsonParser.toString(dataSnapshot.child("answers"), uid) : null;
      boolean hasAnswered = answer != null;

      emptyView.setVisibility(options.isEmpty() ? View.VISIBLE : View.GONE);
      btnSubmit.setVisibility(hasAnswered || options.isEmpty() ? View.GONE : View.VISIBLE);

      pollAdapter.setTotalCount((int) totalCount);
      pollAdapter.setHasAnsweredPoll(hasAnswered);
      pollAdapter.setSelectedOptionId(answer);
      pollAdapter.updateDataList(options);
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {}
  };

  /**
   * Stores the option's count + 1, then the user's answer. The listener above then shows the
   * percentages.
   */
  private void doSubmitVote() {
    String uid = getFirebaseUserId();
    if (uid == null) {
      Toast.makeText(getActivity(), getString(R.string.error_poll_sign_in), Toast.LENGTH_SHORT).show();
      return;
    }
    for (PollOption option : options) {
      if (option.id.equals(selectedOptionId)) {
        btnSubmit.setEnabled(false);
        pollDatabaseReference.child("options").child(option.id).child("responseCount")
            .setValue(option.responseCount + 1);
        pollDatabaseReference.child("answers").child(uid).setValue(option.id);
        return;
      }
    }
  }
}
