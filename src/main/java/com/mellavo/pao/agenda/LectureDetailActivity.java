/*
 * Shows one lecture, read live from the Firebase content database by the id in the launching
 * intent. The user can bookmark it into a local Realm schedule, rate it, and open its poll, venue
 * map, survey and speakers. onResume attaches a value listener whose snapshots are parsed into the
 * lecture field and rendered by updateUI, and onPause detaches it, so updates arrive only while
 * the screen is in front. updateUI sets the bookmark flag that onPrepareOptionsMenu reads, and the
 * bookmark actions write or delete a MyLecture record and post the change to the event's schedule
 * form URL. Rating dialogs report back through onRateResult, and speaker rows call back through
 * the expert listener methods.
 */
package com.mellavo.pao.agenda;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aplit.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.R;
import com.mellavo.pao.data.DataTaskCallback;
import com.mellavo.pao.data.PostDataTask;
import com.mellavo.pao.data.model.Agenda;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.Expert;
import com.mellavo.pao.data.model.Lecture;
import com.mellavo.pao.data.model.MyLecture;
import com.mellavo.pao.data.model.RatingAgenda;
import com.mellavo.pao.data.model.User;
import com.mellavo.pao.expert.ExpertProfileActivity;
import com.mellavo.pao.feedback.AskQuestionActivity;
import com.mellavo.pao.feedback.PollActivity;
import com.mellavo.pao.feedback.RateDialog;
import com.mellavo.pao.feedback.RateExpertDialog;
import com.mellavo.pao.feedback.RateSessionDialog;
import com.mellavo.pao.map.MapActivity;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.ui.ListAction;
import com.mellavo.pao.ui.UIUtils;
import com.mellavo.pao.ui.WebActivity;
import com.mellavo.pao.util.AppUtils;
import com.mellavo.pao.util.PreferencesWrapper;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;

/**
 * Details of a specific lecture
 */

public class LectureDetailActivity extends FirebaseActivity implements RateDialog.OnRateActionListener, ListAction.OnExpertItemListener, View.OnClickListener {
  /**
   * Holds one section per expert role, keyed by the raw role string, and is cleared and rebuilt on
   * each lecture update.
   */
  private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;

  private AppBarLayout appBarLayout;
  /**
   * Null until the first updateUI. Afterwards it holds the listener currently attached to the app
   * bar.
   */
  private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
  private TextView tvLabel, tvOngoing, tvTime, tvVenue, tvPoll, tvRateSession, tvDesc, tvEvaluation;
  private ImageView ivHeader;
  private View containerTime;

  /**
   * Set in onResume from Lecture.queryByKey, so onPause can detach the same listener from the same
   * reference.
   */
  private DatabaseReference lectureDbRef;
  /**
   * speakerId is read from the stored User in onResume and handed to every expert section built in
   * updateUI.
   */
  private String lectureId, speakerId;
  /**
   * Non-null means this session already has a stored rating, which drives the selected state of
   * the rate view.
   */
  private RatingAgenda mRatingSession;

  /**
   * Null until the first snapshot arrives, so onClick and onOptionsItemSelected check it before
   * acting.
   */
  private Lecture lecture;
  private MenuItem mBookmarkMenu;

  /**
   * True when a MyLecture with this lecture's id exists. It is recomputed on every update and
   * flipped by the add and remove actions.
   */
  private boolean isBookmarked;
  /**
   * Read once in onCreate. When false the menu is never inflated and the bookmark item is never
   * touched.
   */
  private boolean isBookmarkAllowed;

  /**
   * Each snapshot replaces the lecture and re-renders the whole screen. A missing node means the
   * id matches no lecture, so the screen shows an error toast and closes.
   */
  private ValueEventListener lectureValueListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      if (dataSnapshot.exists()) {
        lecture = Lecture.parse(dataSnapshot);
        updateUI();
      } else {
        Toast.makeText(LectureDetailActivity.this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        finish();
      }
    }

    // A cancelled read is ignored and the screen keeps what it last showed.
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
  };

  @Override
  public boolean listenToEvent() {
    return true;
  }

  /**
   * Stores the event for sendPostData and loads its header banner. A null event or an empty header
   * URL passes an empty URL, with the default banner drawable as the fallback.
   */
  @Override
  public void eventOutput(Event data) {
    this.event = data;

    String banner = (data != null && !TextUtils.isEmpty(data.headerUrl)) ? data.headerUrl : "";
    UIUtils.loadImageUsingPicasso(this, banner, ivHeader, R.drawable.default_header_banner);
  }

  /**
   * Binds the views and builds an empty expert list. The lecture itself is requested only in
   * onResume.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.detail_agenda);

    setupActionBar(true, getString(R.string.navigation_session));
    isBookmarkAllowed = PreferencesWrapper.isBookmarkAllowed(this);

    appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
    tvLabel = (TextView) findViewById(R.id.tv_title);
    ivHeader = (ImageView) findViewById(R.id.backdrop);

    containerTime = findViewById(R.id.container_time);
    tvOngoing = (TextView) findViewById(R.id.tv_ongoing);
    tvTime = (TextView) findViewById(R.id.tv_time);
    tvVenue = (TextView) findViewById(R.id.tv_room);
    tvPoll = (TextView) findViewById(R.id.tv_poll);
    tvRateSession = (TextView) findViewById(R.id.tv_rate_session);
    tvDesc = (TextView) findViewById(R.id.tv_detail);
    tvEvaluation = (TextView) findViewById(R.id.tv_evaluation);

    // The evaluation entry is shown and clickable for every lecture, before any data arrives.
    tvEvaluation.setVisibility(View.VISIBLE);
    tvEvaluation.setOnClickListener(this);

    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    recyclerView.setHasFixedSize(true);
    // Nested scrolling is off and the layout manager cannot scroll, so the list measures to its
    // full height and moves with the page.
    recyclerView.setNestedScrollingEnabled(false);

    CustomLinearLayoutManager customLinearLayout = new CustomLinearLayoutManager(this);
    customLinearLayout.setScrollEnabled(false);
    customLinearLayout.setAutoMeasureEnabled(true);
    recyclerView.setLayoutManager(customLinearLayout);

    sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
    recyclerView.setAdapter(sectionedRecyclerViewAdapter);

    // A missing extra leaves lectureId null, and the query and rating lookups then run with a null
    // key.
    lectureId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");

    // Read on creation and again after a session rating, so later snapshots keep the rated mark.
    mRatingSession = defaultRealm.where(RatingAgenda.class).equalTo("sessionId", lectureId).findFirst();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Attaches the listener on every resume, so returning to the screen reloads the lecture and
    // re-renders it.
    lectureDbRef = Lecture.queryByKey(contentDatabaseReference, lectureId, lectureValueListener);

    // Only the first stored User is read. With none, speakerId keeps its previous value, which is
    // null at first.
    User user = userRealm.where(User.class).findFirst();
    if (user != null) {
      speakerId = user.getSpeakerId();
      DebugLog.w(this, "Agenda lectureId:" + (lectureId != null ? lectureId : "NULL") + "|speakerId:" + (speakerId != null ? speakerId : "NULL") + "***");
    }
  }

  @Override
  protected void onPause() {
    // Detaching here stops snapshots from calling updateUI while the screen is not in front.
    lectureDbRef.removeEventListener(lectureValueListener);
    super.onPause();
  }

  /**
   * Re-renders everything from the current lecture. It runs on every snapshot, so each branch sets
   * both the shown and the hidden state instead of relying on the layout defaults.
   */
  private void updateUI() {
    DebugLog.w(this, "updateUI lecture:" + (lecture != null ? lecture.lecture : "NULL") + "***");
    if (lecture != null) {
      isBookmarked = defaultRealm.where(MyLecture.class).equalTo("id", lecture.lectureId).findFirst() != null;
      // invalidateOptionsMenu makes onPrepareOptionsMenu redraw the bookmark icon from the flag
      // just computed.
      invalidateOptionsMenu();
      tvLabel.setText(lecture.lecture);

      // The listener of the previous call is replaced, not added to.
      appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
      offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
        // isShown remembers whether the title is in the toolbar, so the swap runs once per
        // transition and not on every offset callback.
        boolean isShown = false;
        int scrollRange = -1;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
          // The scroll range is cached on the first callback and reused for the rest of this
          // listener's life.
          if (scrollRange == -1) {
            scrollRange = appBarLayout.getTotalScrollRange();
          }

          // verticalOffset runs from 0 down to minus the scroll range, so the sum is zero only
          // when the bar is fully collapsed. For example, with a range of 300 and an offset of
          // -300, the title moves into the toolbar, and any other offset moves it back.
          if ((scrollRange + verticalOffset) == 0) {
            if (!isShown) {
              tvLabel.setVisibility(View.GONE);
              setToolbarTitle(lecture.lecture);
              isShown = true;
            }

          } else {
            if (isShown) {
              tvLabel.setVisibility(View.VISIBLE);
              setToolbarTitle(getString(R.string.navigation_session));
              isShown = false;
            }
          }
        }
      };
      appBarLayout.addOnOffsetChangedListener(offsetChangedListener);

      // An end time of -1 marks no end, so the start time is used for both ends of the formatted
      // range.
      long endTime = (lecture.getTimeEnd() == -1) ? lecture.getTimeStart() : lecture.getTimeEnd();
      tvTime.setText(TimeUtils.formatDate(this, lecture.getTimeStart(), endTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE |
          DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_NO_YEAR));

      // While the session is ongoing, the time container is selected and the ongoing label is
      // shown.
      if (TimeUtils.isSessionOnGoing(lecture.getTimeStart(), lecture.getTimeEnd())) {
        tvOngoing.setVisibility(View.VISIBLE);
        containerTime.setSelected(true);
      } else {
        tvOngoing.setVisibility(View.GONE);
        containerTime.setSelected(false);
      }

      if (!TextUtils.isEmpty(lecture.description)) {
        tvDesc.setVisibility(View.VISIBLE);
        tvDesc.setText(lecture.description);
      } else {
        tvDesc.setVisibility(View.GONE);
      }

      // The rate view appears only for ratable lectures, and it is selected when a rating is
      // already stored locally.
      if (lecture.isRatable) {
        boolean hasRating = (mRatingSession != null);
        tvRateSession.setSelected(hasRating);
        tvRateSession.setVisibility(View.VISIBLE);
        tvRateSession.setOnClickListener(this);
      } else {
        tvRateSession.setVisibility(View.GONE);
      }

      //show venue if any
      if (lecture.venue != null && !TextUtils.isEmpty(lecture.venue.name)) {
        tvVenue.setVisibility(View.VISIBLE);
        tvVenue.setText(lecture.venue.name);
        // A click listener is set only when the venue has a URL, but the map is then opened by
        // venue id.
        if (!TextUtils.isEmpty(lecture.venue.url)) {
          tvVenue.setOnClickListener(this);
        }
      } else {
        tvVenue.setVisibility(View.GONE);
      }

      // Only a null poll URL hides the poll view, so an empty string still shows it.
      if (lecture.pollUrl == null) {
        tvPoll.setVisibility(View.GONE);
      } else {
        tvPoll.setVisibility(View.VISIBLE);
        tvPoll.setOnClickListener(this);
      }

      // Sections are cleared first, so repeated snapshots do not duplicate experts.
      sectionedRecyclerViewAdapter.removeAllSections();
      if (lecture.experts != null && lecture.experts.size() > 0) {
        // Experts are counted per role before sorting, so each section label knows whether its
        // role has several entries.
        HashMap<String, Integer> roleCount = new HashMap<>();
        for (Expert e : lecture.experts) {
          String key = e.role;
          // For example, roles Speaker, Speaker and Moderator give Speaker=2 and Moderator=1. A
          // null role is counted under the null key.
          roleCount.put(key, (roleCount.get(key) != null ? roleCount.get(key) : 0) + 1);
        }

        // The sort fixes the order in which sections are created and in which experts are appended
        // to them.
        Collections.sort(lecture.experts, new Expert.Sorter());

        for (Expert expert : lecture.experts) {
          DebugLog.w(this, "Lecture expert isRatable:" + expert.isRatable + "|name:" + expert.name + "***");
          // A section is looked up by its raw role, and the label gets an s suffix when that role
          // has more than one expert. For example, two experts with the role Speaker give the
          // label Speakers under the key Speaker.
          AgendaExpertSection section = (AgendaExpertSection) sectionedRecyclerViewAdapter.getSection(expert.role);
          if (section == null) {
            String role = expert.role;
            int entriesNum = (roleCount.get(role) != null ? roleCount.get(role) : 0);
            role += entriesNum > 1 ? "s" : "";

            section = new AgendaExpertSection(role, lecture, speakerId, defaultRealm, this);
            section.updateDataList(expert);
            sectionedRecyclerViewAdapter.addSection(expert.role, section);
          } else {
            section.updateDataList(expert);
          }
        }

        // The adapter is notified once, after all sections are built.
        sectionedRecyclerViewAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Runs after onCreateOptionsMenu and after each invalidateOptionsMenu, and keeps the bookmark
   * item for updateBookmarkStatus. Before the lecture loads, or for a break session, the item is
   * hidden.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    if (isBookmarkAllowed) {
      mBookmarkMenu = menu.findItem(R.id.action_bookmark);
      if (lecture != null && Agenda.BREAK != lecture.sessionType) {
        if (isBookmarked) {
          mBookmarkMenu.setIcon(R.drawable.ic_check);
        } else {
          mBookmarkMenu.setIcon(R.drawable.ic_add);
        }
      } else {
        mBookmarkMenu.setVisible(false);
      }
    }
    
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Inflating only when bookmarks are allowed is why the other menu code checks the same flag.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (isBookmarkAllowed) {
      getMenuInflater().inflate(R.menu.menu_agenda_detail, menu);
    }

    return true;
  }

  /**
   * The bookmark action toggles by the current flag, and removal first asks for confirmation.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (lecture != null) {
      if (item.getItemId() == R.id.action_bookmark) {
        if (isBookmarked) {
          removeFromMySchedule();
        } else {
          addToMySchedule();
        }
        return true;
      }

      DebugLog.w(this, "action not supported");
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Copies the lecture's schedule fields into a MyLecture record inside one Realm transaction. The
   * tip or toast and the form post are issued from within the transaction body, and the icon is
   * updated after it returns.
   */
  private void addToMySchedule() {
    AnalyticsUtils.sendEvent("add_to_mysched", "item_name", lecture.lectureId);

    isBookmarked = true;
    defaultRealm.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        MyLecture myLecture = MyLecture.createOrReturn(defaultRealm, lecture.lectureId);
        DebugLog.w(LectureDetailActivity.this,
            "addToMySchedule myLecture:" + (myLecture != null ? myLecture.getId() : "NULL") + "|realm:" + (realm != null ? realm.getPath() : "NULL") + "|defaultRealm:" + (defaultRealm != null ? defaultRealm.getPath() : "NULL") + "***");
        myLecture.setAgendaId(lecture.agendaId);
        myLecture.setStartTime(lecture.getTimeStart());
        myLecture.setEndTime(lecture.getTimeEnd());
        myLecture.setLecture(lecture.lecture);
        myLecture.setSessionType(lecture.sessionType);
        myLecture.setSchedType(lecture.schedType);

        // The venue is copied only when it has a name, otherwise the record's venue field is not
        // set.
        if (lecture.venue != null && !TextUtils.isEmpty(lecture.venue.name)) {
          myLecture.setVenue(lecture.venue.name);
        }

        //show tips popup only once when adding first item to schedule
        if (!PreferencesWrapper.getFirstTip(LectureDetailActivity.this)) {
          UIUtils.createOneButtonPopup(LectureDetailActivity.this, "Tip", "Session has been added. You can go to Profile > My Schedule to view your added schedule.", null).show();
          PreferencesWrapper.setFirstTip(LectureDetailActivity.this);
        } else {
          Toast.makeText(LectureDetailActivity.this, "Session has been added to your schedule.", Toast.LENGTH_LONG).show();
        }
        sendPostData("Added");
      }
    });

    updateBookmarkStatus(true);
  }

  /**
   * Nothing changes until the user confirms in the popup. Then the flag is cleared, the record is
   * deleted if one exists, and the removal is posted whether or not a record was found.
   */
  private void removeFromMySchedule() {
    UIUtils.createTwoButtonPopup(this, getString(R.string.remove_bookmark_label), String.format(getString(R.string.remove_bookmark_desc), lecture.lecture),
        getString(R.string.remove), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            isBookmarked = false;
            AnalyticsUtils.sendEvent("remove_from_mysched", "item_name", lecture.lectureId);
            defaultRealm.executeTransaction(new Realm.Transaction() {
              @Override
              public void execute(Realm realm) {
                MyLecture myLecture = defaultRealm.where(MyLecture.class).equalTo("id", lecture.lectureId).findFirst();
                if (myLecture != null) {
                  myLecture.deleteFromRealm();
                  // The icon reverts only when a record was actually deleted.
                  updateBookmarkStatus(false);
                }
                sendPostData("Removed");
              }
            });

          }
        }).show();
  }

  /**
   * Uses the menu item stored by onPrepareOptionsMenu.
   */
  private void updateBookmarkStatus(boolean status) {
    if (status) {
      mBookmarkMenu.setIcon(R.drawable.ic_check);
    } else {
      mBookmarkMenu.setIcon(R.drawable.ic_add);
    }
  }

  /**
   * Posts the lecture name, the user's email, contact number, full name and the status as
   * URL-encoded form fields to the event's schedule form URL through PostDataTask. Nothing is sent
   * without a stored user, a loaded event and a non-blank URL, and a blank email or contact is
   * sent as none.
   */
  private void sendPostData(String addStatus) {
    try {
      User user = userRealm.where(User.class).findFirst();
      DebugLog.w(this, "sendPostData status:" + (addStatus != null ? addStatus : "NULL") + "|user:" + (user != null ? user.getFullName() : "NULL") + "|formMyScheduleUrl:" + (event != null ? event.formMyScheduleUrl : "NULL") + "***");

      if (user != null && event != null && FormatUtility.isValidTrim(event.formMyScheduleUrl)) {
        String strName = user.getFullName();
        String strEmail = FormatUtility.isValidTrim(user.getEmail()) ? user.getEmail().trim() : "none";
        String strContact = FormatUtility.isValidTrim(user.getContactNumber()) ? user.getContactNumber().trim() : "none";
        // The field keys are fixed strings. Values are joined in this order: lecture, email,
        // contact, name, status, and only the last one is passed true.
        String body = "entry.148440129" + AppUtils.appendUrlValue(lecture.lecture, false) + "entry.1711679953" + AppUtils.appendUrlValue(strEmail, false) +
            "entry.221970273" + AppUtils.appendUrlValue(strContact, false) + "entry.1126521831" + AppUtils.appendUrlValue(strName, false) +
            "entry.1446247414" + AppUtils.appendUrlValue(addStatus, true);

        DebugLog.w(this, "body:" + body + "***");
        // Success and failure are both ignored, so the local schedule change stands either way.
        new PostDataTask(new DataTaskCallback() {
          @Override
          public void onSuccess() {

          }

          @Override
          public void onFailure() {

          }
        }).execute(event.formMyScheduleUrl, body);

      }
    } catch (UnsupportedEncodingException e) {
      // An encoding failure is only printed, so the local change is kept without a post.
      e.printStackTrace();
    }
  }

  /**
   * Called with the result of a rating dialog, and a failed rating changes nothing. A session
   * rating re-reads the stored RatingAgenda and selects the rate view, while an expert rating
   * redraws the expert list.
   */
  @Override
  public void onRateResult(boolean isSuccess, RateDialog.Category rateCategory) {
    if (isSuccess) {
      if (RateDialog.Category.AGENDA == rateCategory) {
        mRatingSession = defaultRealm.where(RatingAgenda.class).equalTo("sessionId", lectureId).findFirst();
        tvRateSession.setSelected(true);
      } else if (RateDialog.Category.EXPERT == rateCategory) {
        sectionedRecyclerViewAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onRateExpert(String expertId, String expertName) {
    // Opens the expert rating dialog for this lecture and expert, passing this activity, which
    // implements the rate result callback.
    RateExpertDialog.showDialogFragment(this, getSupportFragmentManager(), lectureId, expertId, expertName);
  }

  @Override
  public void onViewProfile(Expert expert) {
    // A null expert is ignored.
    if (expert != null) {
      AnalyticsUtils.sendEvent("view_expert_detail", "item_name", expert.name);

      Intent intent = new Intent(this, ExpertProfileActivity.class);
      intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", expert.id);
      startActivity(intent);
    }
  }

  @Override
  public void onAskExpertQuestion(Expert expert) {
    // The lecture id, expert id and expert name are passed under three separate extras.
    Intent intent = new Intent(this, AskQuestionActivity.class);
    intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", lecture.lectureId);
    intent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", expert.id);
    intent.putExtra("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", expert.name);
    startActivity(intent);
  }

  /**
   * Handles the poll, venue, rate and evaluation views, and does nothing until a lecture has
   * loaded.
   */
  @Override
  public void onClick(View v) {
    if (lecture != null) {
      switch (v.getId()) {
        case R.id.tv_poll:
          Intent intent = new Intent(this, PollActivity.class);
          intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", lecture.lectureId);
          intent.putExtra("com.mellavo.eesy.EXTRA_POLL_KEY", lecture.pollUrl);
          startActivity(intent);
          break;

        case R.id.tv_room:
          intent = new Intent(this, MapActivity.class);
          intent.putExtra("com.mellavo.eesy.EXTRA_VENUE_ID", lecture.venue.id);
          startActivity(intent);
          break;

        case R.id.tv_rate_session:
          RateSessionDialog.showDialogFragment(LectureDetailActivity.this, getSupportFragmentManager(), lecture.lectureId);
          break;

        // Opens the lecture's survey URL in WebActivity under the evaluation title.
        case R.id.tv_evaluation:
          DebugLog.w(this, "onClick surveyUrl:" + lecture.lectureId + "-->" + lecture.surveyUrl + "***");
          intent = new Intent(this, WebActivity.class);
          intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", getString(R.string.evaluation));
          intent.putExtra("url", lecture.surveyUrl);
          startActivity(intent);
          break;

        default:
          DebugLog.w(this, "action not supported");
          break;
      }
    }
  }
}
