/*
 * Robolectric tests for the launcher's Profile section. openProfile starts a new MainActivity,
 * selects the Profile tab, moves the profile pager to the page for a PROFILE_NAV entry, and
 * returns that entry's fragment view. tearDown destroys that launcher, so each test has to call
 * openProfile. Data comes from the content database, from Realm, or from bookmarking on the
 * lecture screen before the launcher starts.
 */
package com.mellavo.pao.profile;

import static com.mellavo.pao.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellavo.pao.MainActivity;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.TestSupport;
import com.mellavo.pao.agenda.LectureDetailActivity;
import com.mellavo.pao.data.model.Leaflet;
import com.mellavo.pao.util.NavigationUtils.PROFILE_NAV;

import io.realm.Realm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher's Profile section (my info, my schedule, materials). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The extra key the lecture screen reads its lecture from.
     */
    private static final String EXTRA_KEY_ID = "com.mellavo.eesy.EXTRA_KEY_ID";
    private static final String KEYNOTE = "Keynote: Care Across the Lifespan";

    /**
     * Set by openProfile and destroyed after each test.
     */
    private ActivityController<MainActivity> launcher;

    @After
    public void tearDown() {
        launcher.pause().stop().destroy();
    }

    @Test
    public void myInfoShowsTheStoredUserAndItsQrCode() throws Exception {
        // The same five lines are expected on the page and inside the QR code.
        String details = "Ana Reyes\nResident Physician\nNorthbay General Hospital\n"
                + "ana.reyes@example.com\n+1 555 0100";
        View page = openProfile(PROFILE_NAV.QR_PROFILE);
        TestSupport.waitFor(() -> texts(page).contains(details));

        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        // One ARGB int per pixel, row by row, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Decoding with ZXing shows that the code holds exactly the details shown on the page.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(details, decoded);
    }

    @Test
    public void aBookmarkedLectureIsInMyScheduleUntilItLeavesTheContent() {
        // No form post to the demo's address.
        MainApp.getContentDatabaseReference().child("properties/formMyScheduleUrl").setValue(null);
        ActivityController<LectureDetailActivity> detail = Robolectric.buildActivity(LectureDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LectureDetailActivity.class)
                        .putExtra(EXTRA_KEY_ID, "d0s1")).setup();
        // Waits until the lecture has loaded, so the bookmark applies to that lecture.
        TestSupport.waitFor(() -> texts(detail.get().getWindow().getDecorView()).contains(KEYNOTE));
        shadowOf(detail.get()).clickMenuItem(R.id.action_bookmark);
        // The lecture screen is torn down before the launcher is started.
        detail.pause().stop().destroy();

        View page = openProfile(PROFILE_NAV.MY_SCHEDULE);
        TestSupport.waitFor(() -> texts(page).contains(KEYNOTE));
        // row finds the list row showing the keynote; clicking it opens that lecture.
        row(page, KEYNOTE).performClick();
        Intent opened = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(LectureDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("d0s1", opened.getStringExtra(EXTRA_KEY_ID));

        // The next start refreshes the bookmarks from the content.
        MainApp.getContentDatabaseReference().child("lecture/d0s1").setValue(null);
        // Stopping and starting again is the next start that reloads bookmarks from the content.
        launcher.pause().stop().start().resume();
        // With the lecture removed, My Schedule falls back to its empty view.
        TestSupport.waitFor(() -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertFalse(texts(page).contains(KEYNOTE));
    }

    @Test
    public void storedLeafletsAreListed() {
        // Stores a leaflet in the default Realm before the launcher reads it.
        Realm.getDefaultInstance().executeTransaction(realm -> {
            Leaflet leaflet = realm.createObject(Leaflet.class);
            leaflet.setName("Heart failure guide");
            leaflet.setCompany("Cardio Labs");
            leaflet.setLocalUri("file:///sdcard/guide.pdf");
        });
        View page = openProfile(PROFILE_NAV.MATERIALS);
        TestSupport.waitFor(() -> texts(page).contains("Heart failure guide\nCardio Labs"));
        row(page, "Heart failure guide").performClick();
        Intent opened = shadowOf(launcher.get()).getNextStartedActivity();
        // A material opens as a view Intent on its stored local URI.
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("file:///sdcard/guide.pdf", opened.getDataString());
    }

    /** Starts the launcher, opens its Profile section at the entry's page and returns that page. */
    private View openProfile(PROFILE_NAV entry) {
        launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = launcher.get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        ((ViewPager) main.findViewById(R.id.profile_pager)).setCurrentItem(entry.ordinal());
        // Lets the page's fragment create its view before the view is read.
        TestSupport.settle();
        return entry.getFragment().getView();
    }

    /** The row (a child of a list) that shows text. */
    private static View row(View view, String text) {
        // A view counts as a row only when its parent is a RecyclerView and its texts contain the
        // given text.
        if (view.getParent() instanceof RecyclerView && texts(view).contains(text)) {
            return view;
        }
        View row = null;
        // Depth-first; the search stops at the first match and returns null when no row matches.
        for (int i = 0; row == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            row = row(((ViewGroup) view).getChildAt(i), text);
        }
        return row;
    }
}
