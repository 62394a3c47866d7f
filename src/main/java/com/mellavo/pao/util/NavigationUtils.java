/*
 * Builds the app's two navigation menus from settings kept in shared preferences, and stores those
 * settings from the content's features entries. getInfoNavigation turns each info entry's stored
 * shown flag, billing and title into a filtered list of INFO_NAV constants ordered by billing.
 * getProfileNavigation filters the profile tabs by their shown flags. setFeature is the writing
 * side and uses the same keys the readers look up, so it has to run before a menu is built for the
 * content's settings to show. Title and billing live on the INFO_NAV constants themselves, so they
 * are shared state that each getInfoNavigation call updates.
 */
package com.mellavo.pao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.pao.R;
import com.mellavo.pao.ancillary.AncillaryActivity;
import com.mellavo.pao.awardee.AwardeeActivity;
import com.mellavo.pao.company.CompaniesActivity;
import com.mellavo.pao.data.model.Feature;
import com.mellavo.pao.engagement.EngagementActivity;
import com.mellavo.pao.expert.ExpertActivity;
import com.mellavo.pao.glance.GlanceActivity;
import com.mellavo.pao.info.AboutEventActivity;
import com.mellavo.pao.info.AboutGanAppActivity;
import com.mellavo.pao.info.AboutMellavoActivity;
import com.mellavo.pao.material.MaterialFragment;
import com.mellavo.pao.profile.MySchedFragment;
import com.mellavo.pao.profile.QrProfileFragment2;
import com.mellavo.pao.questions.QuestionsAgendaActivity;
import com.mellavo.pao.survey.SurveyActivity;
import com.mellavo.pao.ui.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NavigationUtils {
    /**
     * Keys of the boolean shown flags of the profile tabs; getProfileNavigation reads each with a
     * default of true, so a tab whose key was never stored is shown.
     */
    public static final String TAG_PROFILE_QR = "enable_profile_qr";

    public static final String TAG_PROFILE_MYSCHED = "enable_profile_mysched";

    public static final String TAG_PROFILE_MATERIALS = "enable_profile_materials";

    public static final String TAG_PROFILE_LOGOUT = "enable_profile_logout";


    /**
     * Keys of the shown flags of the info entries, read through PreferencesWrapper.getInfoStatus
     * and written through setInfoStatus.
     */
    public static final String TAG_STATUS_QUESTIONS = "enable_info_questions";

    public static final String TAG_STATUS_GLANCE = "enable_info_glance";

    public static final String TAG_STATUS_ANCILLARY = "enable_info_ancillary";

    public static final String TAG_STATUS_EXPERTS = "enable_info_experts";

    public static final String TAG_STATUS_PARTNERS = "enable_info_partners";

    public static final String TAG_STATUS_EXHIBITORS = "enable_info_exhibitors";

    public static final String TAG_STATUS_AWARDEES = "enable_info_awardees";

    public static final String TAG_STATUS_ABOUT_EVENT = "enable_info_about_event";

    public static final String TAG_STATUS_ABOUT_GANAPP = "enable_info_about_ganapp";

    public static final String TAG_STATUS_ABOUT_MELLAVO = "enable_info_about_mellavo";

    public static final String TAG_STATUS_EVENT_FEEDBACK = "enable_info_event_feedback";

    public static final String TAG_STATUS_POLICY = "enable_info_privacy_policy";

    public static final String TAG_STATUS_TOS = "enable_info_terms_of_use";

    public static final String TAG_STATUS_SURVEY = "enable_info_survey";

    public static final String TAG_STATUS_ENGAGEMENT = "enable_info_engagement";


    /**
     * Keys of each info entry's billing, the number getInfoNavigation sorts the list by.
     */
    public static final String TAG_BILLING_QUESTIONS = "info_billing_questions";

    public static final String TAG_BILLING_GLANCE = "info_billing_glance";

    public static final String TAG_BILLING_ANCILLARY = "info_billing_ancillary";

    public static final String TAG_BILLING_EXPERTS = "info_billing_experts";

    public static final String TAG_BILLING_PARTNERS = "info_billing_partners";

    public static final String TAG_BILLING_EXHIBITORS = "info_billing_exhibitors";

    public static final String TAG_BILLING_AWARDEES = "info_billing_awardees";

    public static final String TAG_BILLING_ABOUT_EVENT = "info_billing_about_event";

    public static final String TAG_BILLING_ABOUT_GANAPP = "info_billing_about_ganapp";

    public static final String TAG_BILLING_ABOUT_MELLAVO = "info_billing_about_mellavo";

    public static final String TAG_BILLING_EVENT_FEEDBACK = "info_billing_event_feedback";

    public static final String TAG_BILLING_POLICY = "info_billing_privacy_policy";

    public static final String TAG_BILLING_TOS = "info_billing_terms_of_use";

    public static final String TAG_BILLING_SURVEY = "info_billing_survey";

    public static final String TAG_BILLING_ENGAGEMENT = "info_billing_engagement";


    /**
     * Keys of each info entry's custom title; getInfoNavigation passes a string resource with each
     * as the fallback argument of getInfoLabel.
     */
    public static final String TAG_TITLE_QUESTIONS = "info_questions_title";

    public static final String TAG_TITLE_GLANCE = "info_glance_title";

    public static final String TAG_TITLE_ANCILLARY = "info_ancillary_title";

    public static final String TAG_TITLE_EXPERTS = "info_experts_title";

    public static final String TAG_TITLE_PARTNERS = "info_partners_title";

    public static final String TAG_TITLE_EXHIBITORS = "info_exhibitors_title";

    public static final String TAG_TITLE_AWARDEES = "info_awardess_title";

    public static final String TAG_TITLE_ABOUT_EVENT = "info_about_event_title";

    public static final String TAG_TITLE_ABOUT_GANAPP = "info_about_ganapp_title";

    public static final String TAG_TITLE_ABOUT_MELLAVO = "info_about_mellavo_title";

    public static final String TAG_TITLE_FEEDBACK = "info_event_feedback_title";

    public static final String TAG_TITLE_PRIVACY = "info_privacy_title";

    public static final String TAG_TITLE_TERMS = "info_terms_title";

    public static final String TAG_TITLE_SURVEY = "info_survey_title";

    public static final String TAG_TITLE_ENGAGEMENT = "info_engagement_title";


    public static final String TAG_SNS_LOGIN = "enable_login_via_sns";


    /**
     * The keys of each info entry, by the id of its entry in the content's features/infoSettings:
     * shown flag, billing and title.
     */
    private static final String[][] INFO_FEATURE_KEYS = {
            {"questions", TAG_STATUS_QUESTIONS, TAG_BILLING_QUESTIONS, TAG_TITLE_QUESTIONS},
            {"glance", TAG_STATUS_GLANCE, TAG_BILLING_GLANCE, TAG_TITLE_GLANCE},
            {"ancillary", TAG_STATUS_ANCILLARY, TAG_BILLING_ANCILLARY, TAG_TITLE_ANCILLARY},
            {"experts", TAG_STATUS_EXPERTS, TAG_BILLING_EXPERTS, TAG_TITLE_EXPERTS},
            {"partners", TAG_STATUS_PARTNERS, TAG_BILLING_PARTNERS, TAG_TITLE_PARTNERS},
            {"exhibitors", TAG_STATUS_EXHIBITORS, TAG_BILLING_EXHIBITORS, TAG_TITLE_EXHIBITORS},
            {"awardees", TAG_STATUS_AWARDEES, TAG_BILLING_AWARDEES, TAG_TITLE_AWARDEES},
            {"about_event", TAG_STATUS_ABOUT_EVENT, TAG_BILLING_ABOUT_EVENT, TAG_TITLE_ABOUT_EVENT},
            {"about_ganapp", TAG_STATUS_ABOUT_GANAPP, TAG_BILLING_ABOUT_GANAPP, TAG_TITLE_ABOUT_GANAPP},
            {"about_mellavo", TAG_STATUS_ABOUT_MELLAVO, TAG_BILLING_ABOUT_MELLAVO, TAG_TITLE_ABOUT_MELLAVO},
            {"event_feedback", TAG_STATUS_EVENT_FEEDBACK, TAG_BILLING_EVENT_FEEDBACK, TAG_TITLE_FEEDBACK},
            {"privacy_policy", TAG_STATUS_POLICY, TAG_BILLING_POLICY, TAG_TITLE_PRIVACY},
            {"terms_of_use", TAG_STATUS_TOS, TAG_BILLING_TOS, TAG_TITLE_TERMS},
            {"survey", TAG_STATUS_SURVEY, TAG_BILLING_SURVEY, TAG_TITLE_SURVEY},
            {"engagement", TAG_STATUS_ENGAGEMENT, TAG_BILLING_ENGAGEMENT, TAG_TITLE_ENGAGEMENT},
    };

    /**
     * The shown flag of each profile tab, by the id of its entry in features/profSettings.
     */
    private static final String[][] PROFILE_FEATURE_KEYS = {
            {"qr", TAG_PROFILE_QR},
            {"mysched", TAG_PROFILE_MYSCHED},
            {"materials", TAG_PROFILE_MATERIALS},
    };

    /**
     * Order in which the profile tabs are offered; getProfileNavigation keeps this order and only
     * drops hidden tabs.
     */
    private static final PROFILE_NAV DEFAULT_PROFILE_NAVIGATION[] = {
            PROFILE_NAV.QR_PROFILE,
            PROFILE_NAV.MY_SCHEDULE,
            PROFILE_NAV.MATERIALS,

    };

    /**
     * Order in which the info entries are read; it survives as the final order only among entries
     * with equal billing, because the sort in getInfoNavigation is stable.
     */
    private static final INFO_NAV DEFAULT_INFO_NAVIGATION[] = {
            INFO_NAV.QUESTIONS,
            INFO_NAV.GLANCE,
            INFO_NAV.ANCILLARY,
            INFO_NAV.EXPERT,
            INFO_NAV.PARTNERS,
            INFO_NAV.EXHBITORS,
            INFO_NAV.AWARDEES,
            INFO_NAV.ABOUT_EVENT,
            INFO_NAV.ABOUT_GANAPP,
            INFO_NAV.ABOUT_MELLAVO,
            INFO_NAV.FEEDBACK,
            INFO_NAV.POLICY,
            INFO_NAV.TERMS,
            INFO_NAV.SURVEY,
            INFO_NAV.ENGAGEMENT,
    };



    /**
     * Profile tabs, each pairing a title string resource with the fragment that shows it. Each
     * fragment is created once, when the enum is initialised, so every getFragment call on a
     * constant returns that same instance.
     */
    public enum PROFILE_NAV {

        /**
         * titleString is the empty string for all three constants here.
         */
        QR_PROFILE(R.string.navigation_myinfo, "", new QrProfileFragment2()),
        MY_SCHEDULE(R.string.navigation_myschedule, "", new MySchedFragment()),
        MATERIALS(R.string.navigation_material, "", new MaterialFragment());

        private int titleSrc;
        private String titleString;
        private Fragment fragment;

        PROFILE_NAV(int pTitleSrc, String pTitleString, Fragment pFragment) {
            titleSrc = pTitleSrc;
            titleString = pTitleString;
            fragment = pFragment;
        }

        /**
         * Returns a string resource id, not text; a caller resolves it with a Context.
         */
        public int getLabel() {
            return titleSrc;
        }

        public String getTitleString() {
            return titleString;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }


    // Info navigation entries are sorted by billing in getInfoNavigation.
    public enum INFO_NAV {
        /**
         * Each constant names the activity its entry opens. PARTNERS and EXHBITORS share one
         * class, and FEEDBACK, POLICY and TERMS share another, so the class alone does not tell
         * which entry was chosen.
         */
        GLANCE(GlanceActivity.class), ANCILLARY(AncillaryActivity.class), EXPERT(ExpertActivity.class),
        PARTNERS(CompaniesActivity.class), EXHBITORS(CompaniesActivity.class),
        AWARDEES(AwardeeActivity.class), ABOUT_EVENT(AboutEventActivity.class),
        ABOUT_GANAPP(AboutGanAppActivity.class), ABOUT_MELLAVO(AboutMellavoActivity.class),
        FEEDBACK(WebActivity.class), POLICY(WebActivity.class), TERMS(WebActivity.class),
        SURVEY(SurveyActivity.class), QUESTIONS(QuestionsAgendaActivity.class),
        ENGAGEMENT(EngagementActivity.class);
        /**
         * title and billing start unset (null and 0) and are filled in by getInfoNavigation; being
         * fields of enum constants, they are shared by every caller and kept between calls.
         */
        private String title;
        private Class classToLaunch;
        private long billing;

        private INFO_NAV(Class pClass) {
            classToLaunch = pClass;
        }

        /**
         * Stays 0 until a getInfoNavigation call reads a billing other than -1 or 0 for this
         * entry; later calls that read -1 or 0 leave the earlier value in place.
         */
        public long getBilling() {
            return billing;
        }

        /**
         * Only getInfoNavigation calls this in this file, and only with values other than -1 and
         * 0.
         */
        public void setBilling(long billing) {
            this.billing = billing;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Assigned on every getInfoNavigation call for each entry of DEFAULT_INFO_NAVIGATION,
         * whether the entry ends up shown or not.
         */
        public void setTitle(String title) {
            this.title = title;
        }

        public Class getClassToLaunch() {
            return classToLaunch;
        }

    }

    /**
     * For each entry of DEFAULT_INFO_NAVIGATION, reads its billing, shown flag and title under
     * that entry's keys, sets the title on the constant and keeps the entry if shown, then sorts
     * by billing ascending. Example: QUESTIONS with billing 0 (unset), GLANCE with 2 and ANCILLARY
     * with 1, all shown, give QUESTIONS, ANCILLARY, GLANCE on a first call.
     */
    public static List<INFO_NAV> getInfoNavigation(Context context) {

        String label;
        // Every branch of the switch below, default included, assigns both billing and navStatus,
        // so these initial values are never read and nothing carries over from the previous entry.
        long billing = -1;
        boolean navStatus = true;

        List<INFO_NAV> navList = new ArrayList<INFO_NAV>();

        for (INFO_NAV navItem : DEFAULT_INFO_NAVIGATION) {

            // Each case pairs one entry with its own status, billing and title keys and its
            // fallback string resource. A new INFO_NAV constant needs a case here, a place in
            // DEFAULT_INFO_NAVIGATION, and a row in INFO_FEATURE_KEYS for setFeature to fill.
            switch (navItem) {
                case QUESTIONS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_QUESTIONS);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_QUESTIONS);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_QUESTIONS, context
                            .getString(R.string.navigation_questions));
                    // The title is assigned before the shown check, so hidden entries get it too.
                    navItem.setTitle(label);
                    break;
                case GLANCE:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_GLANCE);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_GLANCE);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_GLANCE, context
                            .getString(R.string.navigation_program_at_glance));
                    navItem.setTitle(label);
                    break;
                case ANCILLARY:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ANCILLARY);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ANCILLARY);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_ANCILLARY, context
                            .getString(R.string.navigation_ancillary));
                    navItem.setTitle(label);
                    break;
                case EXPERT:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_EXPERTS);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_EXPERTS);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_EXPERTS, context.getString(R.string.navigation_speaker));
                    navItem.setTitle(label);
                    break;
                case PARTNERS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_PARTNERS);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_PARTNERS);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_PARTNERS, context.getString(R.string.navigation_partner));
                    navItem.setTitle(label);
                    break;
                case EXHBITORS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_EXHIBITORS);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_EXHIBITORS);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_EXHIBITORS, context.getString(R.string.navigation_exhibitor));
                    navItem.setTitle(label);
                    break;
                case AWARDEES:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_AWARDEES);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_AWARDEES);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_AWARDEES, context.getString(R.string.navigation_awardee));
                    navItem.setTitle(label);
                    break;
                case ABOUT_EVENT:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ABOUT_EVENT);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ABOUT_EVENT);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_ABOUT_EVENT, context.getString(R.string.navigation_about_event));
                    navItem.setTitle(label);
                    break;
                case ABOUT_GANAPP:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ABOUT_GANAPP);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ABOUT_GANAPP);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_ABOUT_GANAPP, context.getString(R.string.navigation_about_ganapp));
                    navItem.setTitle(label);
                    break;
                case ABOUT_MELLAVO:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ABOUT_MELLAVO);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ABOUT_MELLAVO);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_ABOUT_MELLAVO, context.getString(R.string.navigation_about_mellavo));
                    navItem.setTitle(label);
                    break;
                case FEEDBACK:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_EVENT_FEEDBACK);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_EVENT_FEEDBACK);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_FEEDBACK, context.getString(R.string.navigation_event_feedback));
                    navItem.setTitle(label);
                    break;
                case POLICY:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_POLICY);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_POLICY);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_PRIVACY, context.getString(R.string.privacy));
                    navItem.setTitle(label);
                    break;
                case TERMS:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_TOS);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_TOS);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_TERMS, context.getString(R.string.terms));
                    navItem.setTitle(label);
                    break;
                case SURVEY:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_SURVEY);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_SURVEY);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_SURVEY, context.getString(R.string.survey));
                    navItem.setTitle(label);
                    break;
                case ENGAGEMENT:
                    billing = PreferencesWrapper.getInfoBilling(context, TAG_BILLING_ENGAGEMENT);
                    navStatus = PreferencesWrapper.getInfoStatus(context, TAG_STATUS_ENGAGEMENT);
                    label = PreferencesWrapper.getInfoLabel(context, TAG_TITLE_ENGAGEMENT, context.getString(R.string.navigation_engagement));
                    navItem.setTitle(label);
                    break;
                // Reached only by a constant with no case above; such an entry is kept, and no
                // billing is applied to it.
                default:
                    DebugLog.w(NavigationUtils.class.getSimpleName(), "action not supported");
                    billing = -1L;
                    navStatus = true;
            }

            // Hidden entries are skipped entirely, so their billing is not updated either.
            if (navStatus) {
                // -1 and 0 mean no billing was configured for the entry
                if (billing != -1L && billing != 0L) {
                    navItem.setBilling(billing);
                }
                navList.add(navItem);
            }
        }

        // Ascending by billing. Collections.sort is stable, so entries with equal billing, such as
        // all those left at 0, keep their DEFAULT_INFO_NAVIGATION order and come before any entry
        // with a positive billing.
        Collections.sort(navList, new Comparator<INFO_NAV>() {
            @Override
            public int compare(INFO_NAV lhs, INFO_NAV rhs) {
                return (int) lhs.getBilling() - (int) rhs.getBilling();
            }
        });

        return navList;
    }

    /**
     * Returns the profile tabs whose shown flag is true, in DEFAULT_PROFILE_NAVIGATION order, as a
     * new array that is empty when all three are hidden. Example: with only enable_profile_mysched
     * stored as false, the result is QR_PROFILE, MATERIALS.
     */
    public static PROFILE_NAV[] getProfileNavigation(Context context) {
        boolean navStatus = true;

        // Unlike getInfoNavigation, this reads the flags straight from this SharedPreferences,
        // with a default of true.
        SharedPreferences sharedPrefs = PreferencesWrapper.getDefaultSharedPreferences(context);
        List<PROFILE_NAV> navList = new ArrayList<>();

        for (PROFILE_NAV navItem : DEFAULT_PROFILE_NAVIGATION) {
            switch (navItem) {
                case QR_PROFILE:
                    navStatus = sharedPrefs.getBoolean(TAG_PROFILE_QR, true);
                    break;
                case MATERIALS:
                    navStatus = sharedPrefs.getBoolean(TAG_PROFILE_MATERIALS, true);
                    break;
                case MY_SCHEDULE:
                    navStatus = sharedPrefs.getBoolean(TAG_PROFILE_MYSCHED, true);
                    break;
                default:
                    DebugLog.w(NavigationUtils.class.getSimpleName(), "action not supported");
                    navStatus = true;
            }

            if (navStatus) {
                navList.add(navItem);
            }
        }
        // Sized exactly to the list, so toArray fills and returns this array instead of allocating
        // another.
        PROFILE_NAV[] toReturn = new PROFILE_NAV[navList.size()];

        return navList.toArray(toReturn);
    }

    /**
     * Stores a features entry of the content under the keys of the info entry or profile tab its
     * id names; an id that names neither stores nothing.
     */
    public static void setFeature(Context context, Feature feature) {
        // Matches by exact, case-sensitive id, and a null id matches no row because equals returns
        // false for null. The ids are distinct across both tables, so at most one row is written.
        // Example: id glance stores under enable_info_glance, info_billing_glance and
        // info_glance_title.
        for (String[] keys : INFO_FEATURE_KEYS) {
            if (keys[0].equals(feature.id)) {
                PreferencesWrapper.setInfoStatus(context, keys[1], feature.status);
                PreferencesWrapper.setInfoBilling(context, keys[2], feature.billing);
                PreferencesWrapper.setInfoLabel(context, keys[3], feature.title);
            }
        }
        // A profile tab keeps only its status, written through the same setInfoStatus call the
        // info entries use; its billing and title are not stored.
        for (String[] keys : PROFILE_FEATURE_KEYS) {
            if (keys[0].equals(feature.id)) {
                PreferencesWrapper.setInfoStatus(context, keys[1], feature.status);
            }
        }
    }


}
