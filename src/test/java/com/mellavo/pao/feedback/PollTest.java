/*
 * Checks the poll screens on the demo poll data: the Poll tab inside the launcher's schedule
 * fragment, and PollActivity opened from lecture d0s5a's poll control. Both tests find the poll's
 * root view, then wait through waitForRows until its RecyclerView has laid out three option rows.
 * They then click rows by position and read the shown percentages through row and percentages. A
 * vote is checked by reading the answer and the response count back from poll/congress-poll. The
 * lecture test writes demo-user's answer and a count beforehand, so its poll opens already
 * answered.
 */
package com.mellavo.pao.feedback;

import static com.mellavo.pao.TestSupport.layout;
import static com.mellavo.pao.TestSupport.read;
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

import com.google.firebase.database.DatabaseReference;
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

/** The event's poll on the schedule's Poll tab and a lecture's poll, on the demo polls. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    /** The Poll tab: submit off until a choice, the vote counted, percentages, an image full size. */
    @Test
    public void pollTabCountsAVoteAndShowsPercentages() {
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = launcher.get().findViewById(R.id.viewpager);
        // The pager's adapter is set later, so it is waited for before choosing a page.
        waitFor(() -> pager.getAdapter() != null);
        // The Poll tab is the pager's last page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // The pager's pages are child fragments of the schedule fragment.
        Fragment schedule = launcher.get().getSupportFragmentManager().findFragmentById(R.id.schedule_container);
        // Each check searches the child fragments again, since the PollFragment may not exist yet.
        View poll = waitForRows(() -> {
            for (Fragment f : schedule.getChildFragmentManager().getFragments()) {
                if (f instanceof PollFragment) {
                    return f.getView();
                }
            }
            return null;
        }, 3);
        View submit = poll.findViewById(R.id.btn_submit);
        assertTrue(submit.isShown());
        // Submit is shown but disabled until an option is chosen.
        assertFalse(submit.isEnabled());

        // The third row is the option the vote must record as opt3.
        row(poll, 2).performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The answer is stored under the user's id, and opt3's count becomes 1.
        waitFor(() -> "opt3".equals(read("poll/congress-poll/answers/demo-user")));
        assertEquals(1L, read("poll/congress-poll/options/opt3/responseCount"));
        // After voting, submit hides and the percentages are shown.
        waitFor(() -> !submit.isShown());
        assertEquals("50% 25% 25%", percentages(poll));

        // Tapping the first option's image opens a dialog whose content is a PhotoView.
        row(poll, 0).findViewById(R.id.pollImage).performClick();
        Dialog image = ShadowDialog.getLatestDialog();
        assertTrue(image.isShowing());
        assertTrue(((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0) instanceof PhotoView);
        launcher.pause().stop().destroy();
    }

    /** A lecture's poll, opened from its detail screen, without images, opens answered on its percentages. */
    @Test
    public void answeredLecturePollOpensOnItsPercentages() {
        DatabaseReference content = MainApp.getContentDatabaseReference();
        // Images are turned off, and demo-user's answer opt2 with its single response is written
        // before the screen opens.
        content.child("properties/isPollImageEnabled").setValue(false);
        content.child("poll/stroke-poll/answers/demo-user").setValue("opt2");
        content.child("poll/stroke-poll/options/opt2/responseCount").setValue(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LectureDetailActivity.class)
                .putExtra("com.mellavo.eesy.EXTRA_KEY_ID", "d0s5a");
        ActivityController<LectureDetailActivity> detail = Robolectric.buildActivity(LectureDetailActivity.class, intent).setup();
        View tvPoll = detail.get().findViewById(R.id.tv_poll);
        // The poll control shows only once the lecture has loaded.
        waitFor(tvPoll::isShown);
        tvPoll.performClick();
        Intent pollIntent = shadowOf(detail.get()).getNextStartedActivity();
        // The started intent carries the lecture's poll key, stroke-poll.
        assertEquals("stroke-poll", pollIntent.getStringExtra("com.mellavo.eesy.EXTRA_POLL_KEY"));

        ActivityController<PollActivity> poll = Robolectric.buildActivity(PollActivity.class, pollIntent).setup();
        // PollActivity's main_container serves as the poll's root.
        View root = waitForRows(() -> poll.get().findViewById(R.id.main_container), 3);
        // With opt2's single response the expected split is 0% 100% 0%, waited for because it may
        // arrive after the rows.
        waitFor(() -> "0% 100% 0%".equals(percentages(root)));
        // An answered poll hides submit, and with images off a row shows neither radio nor image.
        assertFalse(root.findViewById(R.id.btn_submit).isShown());
        assertFalse(row(root, 1).findViewById(R.id.radio).isShown());
        assertFalse(row(root, 1).findViewById(R.id.pollImage).isShown());
        poll.pause().stop().destroy();
        detail.pause().stop().destroy();
    }

    /** The poll's root once its list shows this many rows. */
    private static View waitForRows(Supplier<View> source, int count) {
        // The array lets the lambda keep the view it found for the return.
        View[] root = {null};
        waitFor(() -> {
            root[0] = source.get();
            if (root[0] == null) {
                return false;
            }
            // Each check lays the view out again, since the child count only reflects the data
            // after layout.
            layout(root[0]);
            return ((RecyclerView) root[0].findViewById(R.id.recyclerview)).getChildCount() == count;
        });
        return root[0];
    }

    private static View row(View poll, int position) {
        // getChildAt indexes the laid-out children, not adapter positions.
        return ((RecyclerView) poll.findViewById(R.id.recyclerview)).getChildAt(position);
    }

    private static String percentages(View poll) {
        // A row whose label is hidden adds "-", so labels shown at 100% only in the middle give "-
        // 100% -".
        layout(poll);
        RecyclerView list = poll.findViewById(R.id.recyclerview);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView percentage = list.getChildAt(i).findViewById(R.id.tv_percentage);
            text.append(i > 0 ? " " : "").append(percentage.isShown() ? percentage.getText() : "-");
        }
        return text.toString();
    }
}
