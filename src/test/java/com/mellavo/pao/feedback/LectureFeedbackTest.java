/*
 * Drives the feedback screens end to end under Robolectric, with the launcher started first so the
 * signed-in user is in the user Realm. A lecture's detail or question screen is then built from an
 * intent, or reached by clicking through the schedule. Rating forms post to a MockWebServer whose
 * session and speaker URLs are written into the content's properties before the screen opens. Each
 * dialog's post can therefore be taken and checked, and the queued status codes decide success or
 * failure. Questions are read back from the question node, and tearDown destroys the kept screen
 * and shuts the server down after each test.
 */
package com.mellavo.pao.feedback;

import static com.mellavo.pao.TestSupport.layout;
import static com.mellavo.pao.TestSupport.read;
import static com.mellavo.pao.TestSupport.settle;
import static com.mellavo.pao.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mellavo.pao.MainActivity;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.agenda.LectureDetailActivity;
import com.mellavo.pao.agenda.LectureListActivity;
import com.mellavo.pao.agenda.ScheduleScreen;
import com.mellavo.pao.data.model.RatingAgenda;
import com.mellavo.pao.data.model.RatingExpert;
import com.mellavo.pao.data.model.User;
import com.mellavo.pao.ui.FirebaseActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Rating a session and a speaker from a lecture's detail screen, posted to a local form
 * server, and asking a question, with the user the launcher stores from users/demo-user.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureFeedbackTest {
    /**
     * JUnit builds a new test instance for each test, so every test gets its own server and its
     * own response queue.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The screen a test keeps open; tearDown destroys it only when one was set.
     */
    private ActivityController<? extends FirebaseActivity> screen;

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        server.shutdown();
    }

    /** Both ratings: refused until a star, posted with the form's fields, stored, shown rated. */
    @Test
    public void sessionAndSpeakerRatingsArePostedStoredAndShownRated() throws Exception {
        // Two 200s are queued: the first answers the session post, the second the speaker post.
        LectureDetailActivity detail = openLecture(200, 200);
        View rateSession = detail.findViewById(R.id.tv_rate_session);
        // Not selected means the session has not been rated yet.
        assertFalse(rateSession.isSelected());
        rateSession.performClick();
        // submitRating returns the request exactly as the server received it.
        RecordedRequest post = submitRating(detail, "RateSessionDialog", 4, "Clear");
        assertEquals("/session", post.getPath());
        // The body is URL-encoded: spaces become +, @ becomes %40 and + becomes %2B. The last
        // three fields carry the stored user's name, email and phone.
        assertEquals("entry.299033276=The+First+Hour+After+Stroke&entry.1783465649=4&entry.1282223415=Clear"
                + "&entry.785119285=Ana+Reyes&entry.1353856932=ana.reyes%40example.com&entry.2079023021=%2B1+555+0100",
                post.getBody().readUtf8());
        // The selected state is set only after the response, so it is waited for rather than
        // asserted.
        waitFor(rateSession::isSelected);
        // A successful post dismisses the dialog.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("RateSessionDialog"));
        // Exactly one session rating is stored for d0s5a.
        assertEquals(1, detail.getDefaultRealm().where(RatingAgenda.class).equalTo("sessionId", "d0s5a").count());

        // The speaker's row is looked up by its name; its rating button starts unselected.
        View speakerRow = expertRow(detail, "Dr. Samuel Adeyemi");
        assertFalse(speakerRow.findViewById(R.id.btn_rating).isSelected());
        speakerRow.findViewById(R.id.btn_rating).performClick();
        post = submitRating(detail, "RateExpertDialog", 5, "");
        assertEquals("/speaker", post.getPath());
        // An empty comment is still sent as an empty field, and the speaker's role goes with the
        // name.
        assertEquals("entry.1452367274=Dr.+Samuel+Adeyemi&entry.1125095116=Speaker&entry.1846387892=5"
                + "&entry.109590058=&entry.600560518=Ana+Reyes&entry.1590564121=ana.reyes%40example.com"
                + "&entry.1227988492=%2B1+555+0100", post.getBody().readUtf8());
        // The speaker rating is stored keyed by both expert and session.
        waitFor(() -> detail.getDefaultRealm().where(RatingExpert.class).equalTo("expertId", "ex06")
                .equalTo("sessionId", "d0s5a").count() == 1);
        // The row is looked up again because the list rebinds after the rating. Only the rated
        // speaker turns selected, not the other expert on the lecture.
        waitFor(() -> expertRow(detail, "Dr. Samuel Adeyemi").findViewById(R.id.btn_rating).isSelected());
        assertFalse(expertRow(detail, "Dr. Lucia Moreno").findViewById(R.id.btn_rating).isSelected());
    }

    /** A post the server refuses stores nothing and leaves the form open for another try. */
    @Test
    public void failedRatingStoresNothing() throws Exception {
        // Only a 500 is queued, so the post reaches the server and fails.
        LectureDetailActivity detail = openLecture(500);
        detail.findViewById(R.id.tv_rate_session).performClick();
        submitRating(detail, "RateSessionDialog", 3, "");
        // settle lets the failure callback run before checking that nothing was stored.
        settle();
        assertEquals(0, detail.getDefaultRealm().where(RatingAgenda.class).count());
        // The session stays unrated and the dialog stays open with submit enabled, so the user can
        // submit again.
        assertFalse(detail.findViewById(R.id.tv_rate_session).isSelected());
        DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("RateSessionDialog");
        assertTrue(dialog.getDialog().isShowing());
        assertTrue(dialog.getView().findViewById(R.id.btn_submit).isEnabled());
    }

    /** A question is stored under question with the user's name, then anonymously; none when empty. */
    @Test
    public void questionIsStoredNamedOrAnonymous() {
        // The question form takes the name and email from the stored user, so the launcher runs
        // first.
        startApp();
        // The extra carries lecture d0s5a's id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskQuestionActivity.class)
                .putExtra("com.mellavo.eesy.EXTRA_KEY_ID", "d0s5a");
        screen = Robolectric.buildActivity(AskQuestionActivity.class, intent).setup();
        AskQuestionActivity ask = (AskQuestionActivity) screen.get();
        TextView topic = ask.findViewById(R.id.tv_title);
        // The title fills in once the lecture loads, and the form is used only after that.
        waitFor(() -> topic.length() > 0);
        EditText question = ask.findViewById(R.id.input_question);
        View submit = ask.findViewById(R.id.btn_submit);
        // Submit is enabled only while the question text is non-empty.
        question.setText("Which scale do you use?");
        assertTrue(submit.isEnabled());
        question.setText("");
        assertFalse(submit.isEnabled());

        question.setText("Which scale do you use?");
        submit.performClick();
        // The field is cleared after the question is stored, which is the signal for the next
        // step.
        waitFor(() -> question.length() == 0);
        // Ticking anonymous before the second question makes it store "Anonymous" for both name
        // and email.
        ask.findViewById(R.id.cb_anonymous).performClick();
        question.setText("And after discharge?");
        submit.performClick();
        waitFor(() -> question.length() == 0);

        // A TreeMap orders the two stored entries by key, and the expected text assumes that puts
        // the named question first.
        Map<String, Map<String, Object>> stored = new TreeMap<>((Map) read("question"));
        assertEquals(2, stored.size());
        StringBuilder text = new StringBuilder();
        for (Map<String, Object> q : stored.values()) {
            text.append(q.get("lectureId")).append('|').append(q.get("lectureTopic")).append('|')
                    .append(q.get("program")).append('|').append(q.get("name")).append('|')
                    .append(q.get("email")).append('|').append(q.get("question")).append('\n');
        }
        assertEquals("d0s5a|The First Hour After Stroke|Symposium: Stroke Care Pathways|Ana Reyes|"
                + "ana.reyes@example.com|Which scale do you use?\n"
                + "d0s5a|The First Hour After Stroke|Symposium: Stroke Care Pathways|Anonymous|Anonymous|"
                + "And after discharge?\n", text.toString());
    }

    /**
     * From the launcher: a session, its lecture, a speaker's ask control, then the question is stored
     * with that speaker; the signed-in user's own speaker row (ex08) offers neither rate nor ask.
     */
    @Test
    public void aSpeakerIsAskedFromTheLectureButNotOnTheUsersOwnRow() {
        // Day 0's last session is opened, then the fourth lecture of its list, then its detail
        // screen.
        ActivityController<MainActivity> launcher = ScheduleScreen.start();
        List<View> sessions = ScheduleScreen.rows(ScheduleScreen.day(launcher.get(), 0));
        sessions.get(sessions.size() - 1).performClick();
        // Each next screen is built from the intent the previous activity started.
        ActivityController<LectureListActivity> session = Robolectric.buildActivity(LectureListActivity.class,
                shadowOf(launcher.get()).getNextStartedActivity()).setup();
        RecyclerView lectures = session.get().findViewById(R.id.recyclerview);
        // Waits until the lecture titles have loaded before clicking a row.
        waitFor(() -> ScheduleScreen.texts(lectures).contains("Rehabilitation From Day One"));
        ScheduleScreen.rows(lectures).get(3).performClick();
        screen = Robolectric.buildActivity(LectureDetailActivity.class,
                shadowOf(session.get()).getNextStartedActivity()).setup();
        LectureDetailActivity detail = (LectureDetailActivity) screen.get();
        // The rate control shows once the detail has loaded.
        waitFor(() -> detail.findViewById(R.id.tv_rate_session).isShown());

        View own = expertRow(detail, "Dr. Ana Reyes");
        // The signed-in user's own speaker row hides both the rate and ask controls.
        assertFalse(own.findViewById(R.id.btn_rating).isShown() || own.findViewById(R.id.btn_ask).isShown());
        View speaker = expertRow(detail, "Dr. Priya Raman");
        assertTrue(speaker.findViewById(R.id.btn_rating).isShown());
        // Asking from a speaker's row starts the question screen with that speaker attached.
        speaker.findViewById(R.id.btn_ask).performClick();
        ActivityController<AskQuestionActivity> ask = Robolectric.buildActivity(AskQuestionActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        EditText question = ask.get().findViewById(R.id.input_question);
        waitFor(() -> ((TextView) ask.get().findViewById(R.id.tv_title)).length() > 0);
        question.setText("Who leads the first session?");
        ask.get().findViewById(R.id.btn_submit).performClick();
        waitFor(() -> question.length() == 0);

        // The first stored question is taken as this test's own.
        Map<String, Object> stored = ((Map<String, Map<String, Object>>) read("question")).values().iterator().next();
        assertEquals("d0s5b|ex02|Dr. Priya Raman|Who leads the first session?", stored.get("lectureId") + "|"
                + stored.get("expertId") + "|" + stored.get("expertName") + "|" + stored.get("question"));
        // The screens are destroyed newest first; the detail screen is left to tearDown.
        ask.pause().stop().destroy();
        session.pause().stop().destroy();
        launcher.pause().stop().destroy();
    }

    /** Starts the launcher, which stores the signed-in user's profile, then closes it. */
    private static void startApp() {
        // setup() runs create, start and resume.
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        // A User in the user Realm means the profile has been stored.
        waitFor(() -> launcher.get().getUserRealm().where(User.class).findFirst() != null);
        // Only the stored user is needed; the launcher is closed.
        launcher.pause().stop().destroy();
    }

    /** Lecture d0s5a's detail screen, with the event's forms on the local server answering these codes. */
    private LectureDetailActivity openLecture(int... codes) throws Exception {
        // Each code answers one post, in order; they are queued before the server starts.
        for (int code : codes) {
            server.enqueue(new MockResponse().setResponseCode(code));
        }
        server.start();
        // The URLs are written before the screen opens, so its event carries the local server's
        // form addresses.
        MainApp.getContentDatabaseReference().child("properties/formSessionUrl").setValue(server.url("/session").toString());
        MainApp.getContentDatabaseReference().child("properties/formSpeakerUrl").setValue(server.url("/speaker").toString());
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureDetailActivity.class)
                .putExtra("com.mellavo.eesy.EXTRA_KEY_ID", "d0s5a");
        screen = Robolectric.buildActivity(LectureDetailActivity.class, intent).setup();
        LectureDetailActivity detail = (LectureDetailActivity) screen.get();
        // Ready once the event has loaded and the rate control is shown.
        waitFor(() -> detail.event != null && detail.findViewById(R.id.tv_rate_session).isShown());
        return detail;
    }

    /** Rates in the dialog just opened (submit is off until a star) and returns the form's post. */
    private RecordedRequest submitRating(LectureDetailActivity detail, String tag, int stars, String comment)
            throws Exception {
        // The dialog is added after the click, so it is waited for.
        waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag(tag) != null);
        View form = ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag)).getView();
        View submit = form.findViewById(R.id.btn_submit);
        // Submit stays disabled until a star is set; the comment may be empty.
        assertFalse(submit.isEnabled());
        ((RatingBar) form.findViewById(R.id.rating_bar)).setRating(stars);
        ((EditText) form.findViewById(R.id.input_comment)).setText(comment);
        assertTrue(submit.isEnabled());
        submit.performClick();
        // takeRequest with a timeout returns null if no request arrives within 10 seconds.
        RecordedRequest post = server.takeRequest(10, TimeUnit.SECONDS);
        // Lets the response callback run before the caller checks its effects.
        settle();
        return post;
    }

    /** The speaker's row in the detail screen's list, laid out afresh. */
    private static View expertRow(LectureDetailActivity detail, String name) {
        // Lays the window out so the list's children match its current data.
        layout(detail.getWindow().getDecorView());
        RecyclerView list = detail.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.tv_name);
            // contentEquals compares directly with the CharSequence the label holds.
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no laid-out row carries this name.
        throw new AssertionError("no row for " + name);
    }
}
