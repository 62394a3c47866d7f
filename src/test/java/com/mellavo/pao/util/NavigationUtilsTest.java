/*
 * Checks that NavigationUtils.getInfoNavigation builds the info menu from the default shared
 * preferences. Title preferences replace the string resources, status flags hide entries, and
 * billed entries follow the unbilled ones in ascending billing. The enum constants hold titles and
 * billings across calls and tests, so clearBillings resets billing before and after each test.
 */
package com.mellavo.pao.util;

import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.ABOUT_EVENT;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.ABOUT_GANAPP;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.ABOUT_MELLAVO;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.AWARDEES;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.ENGAGEMENT;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.EXHBITORS;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.EXPERT;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.FEEDBACK;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.GLANCE;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.PARTNERS;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.POLICY;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.QUESTIONS;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.SURVEY;
import static com.mellavo.pao.util.NavigationUtils.INFO_NAV.TERMS;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellavo.pao.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The info menu's entries, labels and order from preferences. */
@RunWith(RobolectricTestRunner.class)
public class NavigationUtilsTest {

    /**
     * The entries' billing lives on the enum for the whole process: start and leave it unset.
     */
    @Before
    @After
    public void clearBillings() {
        // A billing of 0 counts as unset, as the second half of the test shows. Without this
        // reset, a billing stored by one test would carry into the next, since the enum constants
        // outlive each test.
        for (NavigationUtils.INFO_NAV navItem : NavigationUtils.INFO_NAV.values()) {
            navItem.setBilling(0);
        }
    }

    @Test
    public void infoNavigationTakesLabelsStatusAndBillingFromPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences preferences = PreferencesWrapper.getDefaultSharedPreferences(context);
        // commit writes synchronously, so the values are stored before getInfoNavigation reads
        // them.
        preferences.edit()
                .putString(NavigationUtils.TAG_TITLE_EXPERTS, "Faculty")
                .putString(NavigationUtils.TAG_TITLE_SURVEY, "Evaluations")
                .putBoolean(NavigationUtils.TAG_STATUS_SURVEY, false)
                .putBoolean(NavigationUtils.TAG_STATUS_ANCILLARY, false)
                .putLong(NavigationUtils.TAG_BILLING_GLANCE, 5)
                .putLong(NavigationUtils.TAG_BILLING_TOS, 2)
                .commit();

        // Survey and Ancillary hidden; the unbilled keep the default order, first.
        assertEquals(Arrays.asList(QUESTIONS, EXPERT, PARTNERS, EXHBITORS, AWARDEES,
                ABOUT_EVENT, ABOUT_GANAPP, ABOUT_MELLAVO, FEEDBACK, POLICY, ENGAGEMENT, TERMS, GLANCE),
                NavigationUtils.getInfoNavigation(context));
        // An entry with a title preference takes it, even the hidden SURVEY. One with none, like
        // QUESTIONS, keeps its string resource.
        assertEquals("Faculty", EXPERT.getTitle());
        assertEquals("Evaluations", SURVEY.getTitle());
        assertEquals(context.getString(R.string.navigation_questions), QUESTIONS.getTitle());

        // A billing of 0, or none, leaves the one an earlier call stored.
        preferences.edit()
                .putLong(NavigationUtils.TAG_BILLING_GLANCE, 0)
                .remove(NavigationUtils.TAG_BILLING_TOS)
                .putLong(NavigationUtils.TAG_BILLING_QUESTIONS, 9)
                .commit();
        List<NavigationUtils.INFO_NAV> navigation = NavigationUtils.getInfoNavigation(context);
        // All 13 entries remain. The 10 unbilled ones fill indices 0 to 9. TERMS keeps 2 and
        // GLANCE keeps 5 from the first call, and QUESTIONS takes 9. So ascending billing places
        // them at indices 10, 11 and 12.
        assertEquals(Arrays.asList(TERMS, GLANCE, QUESTIONS), navigation.subList(10, 13));
    }
}
