package com.mellavo.pao.feedback;

import static com.mellavo.pao.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.pao.MainActivity;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.agenda.LectureDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

import uk.co.senab.photoview.PhotoView;

/**
 * Job 6: the event's poll on the schedule's Poll tab and a lecture's poll, on the demo polls.
 */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    /** The Poll tab: submit off until a choice, the vote counted, percentages, an image full size. */
    @Test
    public void pollTabCountsAVoteAndShowsPercentages() {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = launcher.get().findViewById(R.id.viewpager);
        waitFor(() -> pager.getAdapter() != null);
        int last = pager.getAdapter().getCount() - 1;
        assertEquals("Poll", pager.getAdapter().getPageTitle(last));
        pager.setCurrentItem(last);
        Fragment schedule = launcher.get().getSupportFragmentManager().findFragmentById(R.id.schedule_container);
        View poll = waitForRows(() -> {
            for (Fragment f : schedule.getChildFragmentManager().getFragments()) {
                if (f instanceof PollFragment) return f.getView();
            }
            return null;
        }, 3);
        View submit = poll.findViewById(R.id.btn_submit);
        assertTrue(submit.isShown());
        assertFalse(submit.isEnabled());

        row(poll, 2).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitFor(() -> "opt3".equals(read("poll/congress-poll/answers/demo-user")));
        assertEquals(1L, read("poll/congress-poll/options/opt3/responseCount"));
        waitFor(() -> !submit.isShown());
        assertEquals("50% 25% 25%", percentages(poll));

        row(poll, 0).findViewById(R.id.pollImage).performClick();
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        assertTrue(((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0) instanceof PhotoView);
        launcher.pause().stop().destroy();
    }

    /** A lecture's poll, opened from its detail screen, without images, reopens answered on its percentages. */
    @Test
    public void lecturePollReopensOnItsPercentages() {
        MainApp.getContentDatabaseReference().child("properties/isPollImageEnabled").setValue(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureDetailActivity.class)
                .putExtra("com.mellavo.eesy.EXTRA_KEY_ID", "d0s5a");
        ActivityController<LectureDetailActivity> detail = Robolectric.buildActivity(LectureDetailActivity.class, intent).setup();
        View tvPoll = detail.get().findViewById(R.id.tv_poll);
        waitFor(tvPoll::isShown);
        tvPoll.performClick();
        Intent pollIntent = shadowOf(detail.get()).getNextStartedActivity();
        assertEquals("stroke-poll", pollIntent.getStringExtra("com.mellavo.eesy.EXTRA_POLL_KEY"));

        ActivityController<PollActivity> first = Robolectric.buildActivity(PollActivity.class, pollIntent).setup();
        View poll = waitForRows(() -> first.get().findViewById(R.id.main_container), 3);
        assertFalse(row(poll, 1).findViewById(R.id.pollImage).isShown());
        row(poll, 1).performClick();
        poll.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "opt2".equals(read("poll/stroke-poll/answers/demo-user")));
        first.pause().stop().destroy();

        ActivityController<PollActivity> again = Robolectric.buildActivity(PollActivity.class, pollIntent).setup();
        View reopened = waitForRows(() -> again.get().findViewById(R.id.main_container), 3);
        waitFor(() -> "0% 100% 0%".equals(percentages(reopened)));
        assertFalse(reopened.findViewById(R.id.btn_submit).isShown());
        assertFalse(row(reopened, 1).findViewById(R.id.radio).isShown());
        again.pause().stop().destroy();
        detail.pause().stop().destroy();
    }

    /** The poll's root once its list shows this many rows. */
    private static View waitForRows(Supplier<View> source, int count) {
        View[] root = {null};
        waitFor(() -> {
            root[0] = source.get();
            if (root[0] == null) return false;
            layout(root[0]);
            return ((RecyclerView) root[0].findViewById(R.id.recyclerview)).getChildCount() == count;
        });
        return root[0];
    }

    /** Lays the whole screen out, so that the lists bind their rows. */
    static void layout(View view) {
        View top = view.getRootView();
        top.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 480, 800);
    }

    private static View row(View poll, int position) {
        return ((RecyclerView) poll.findViewById(R.id.recyclerview)).getChildAt(position);
    }

    private static String percentages(View poll) {
        layout(poll);
        RecyclerView list = poll.findViewById(R.id.recyclerview);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView percentage = list.getChildAt(i).findViewById(R.id.tv_percentage);
            text.append(i > 0 ? " " : "").append(percentage.isShown() ? percentage.getText() : "-");
        }
        return text.toString();
    }

    /** The value stored at a path of the database stand-in. */
    static Object read(String path) {
        Object[] value = {null, null};
        MainApp.getContentDatabaseReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
                value[1] = Boolean.TRUE;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        waitFor(() -> value[1] != null);
        return value[0];
    }
}
