/*
 * Shows one day's agenda as a sectioned list: a banner row first, then one section for each
 * start–end time slot. onStart works out the day's bounds from the argument timestamp. When
 * bookmarks are enabled, it also listens for remote agenda removals and local bookmark changes. It
 * then starts a background task that parses that day's cached agenda JSON into a list sorted by
 * start time, stores it in dataList and calls updateUI, which rebuilds every section on the main
 * thread. onStop detaches the listeners added in onStart, and tapping an agenda opens its lecture
 * list.
 */
package com.mellavo.pao.agenda;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aplit.dev.utilities.FormatUtility;
import com.aplit.dev.wrappers.JSONArrayWrapper;
import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Agenda;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.MyLecture;
import com.mellavo.pao.ui.FirebaseFragment;
import com.mellavo.pao.ui.ListAction;
import com.mellavo.pao.ui.UIUtils;
import com.mellavo.pao.util.PreferencesWrapper;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;

public class DayScheduleFragment extends FirebaseFragment implements ListAction.OnItemListener<Agenda> {

    /**
     * Argument key for a timestamp within the day to show; onCreate reads it with a default of -1.
     */
    public static final String EXTRA_START = "com.mellavo.eesy.EXTRA_START";

    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Agendas for the shown day, sorted by start time. SetContentUITask replaces the whole list
     * and updateUI only reads it.
     */
    private List<Agenda> dataList;
    private CustomLinearLayoutManager layoutManager;
    /**
     * Stays 0 when the fragment has no arguments at all, and is -1 when arguments exist without
     * EXTRA_START.
     */
    private long dateInMillis;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    /**
     * Read once in onCreate. It decides whether onStart attaches the Firebase and Realm listeners
     * and which AgendaSection constructor updateUI uses.
     */
    private boolean isBookmarkAllowed;
    /**
     * The reference returned by Agenda.query, kept so onStop can remove agendaChildListener from
     * the same place.
     */
    private DatabaseReference agendaChildDatabaseReference;
    private RealmResults<MyLecture> myLectures;
    private Event event;

    /**
     * Any change to the MyLecture results rebuilds the whole list through updateUI.
     */
    private RealmChangeListener<RealmResults<MyLecture>> myLectureChangeListener = new RealmChangeListener<RealmResults<MyLecture>>() {
        @Override
        public void onChange(RealmResults<MyLecture> lectures) {
            updateUI();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extra = getArguments();
        if (extra != null) {
            dateInMillis = extra.getLong(EXTRA_START, -1);
        }
        DebugLog.w(this, "dateInMillis:"+dateInMillis+"***");

        dataList = new ArrayList<>();

        // Defaults to true when the preference was never set.
        isBookmarkAllowed = PreferenceManager
                .getDefaultSharedPreferences(getActivity())
                .getBoolean("enable_profile_mysched", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview, container, false);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh is disabled, so the spinner only marks loading: onStart turns it on and
        // updateUI turns it off.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        // UIUtils.setEmptyView returns the empty-state view; updateUI swaps it with recyclerView
        // depending on whether dataList is empty.
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched, getString(R.string.empty_schedule_main), getString(R.string.empty_schedule_desc));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        try {
            // The day's bounds serve both as the Firebase query range and as the key for the
            // cached agenda content.
            long dateStart = TimeUtils.getStartOfDay(dateInMillis);
            long dateEnd = TimeUtils.getEndOfDay(dateInMillis);

            if (isBookmarkAllowed) {
                // onStop removes agendaChildListener through the reference returned here.
                agendaChildDatabaseReference = Agenda.query(contentDatabaseReference, dateStart, dateEnd, agendaChildListener);

                RealmQuery query = defaultRealm.where(MyLecture.class);

                if (query != null && query.findAll() != null) {
                    // Redraws the list whenever bookmarked lectures change, so bookmark state in
                    // the sections stays current. Removed again in onStop.
                    myLectures = query.findAll();
                    myLectures.addChangeListener(myLectureChangeListener);
                }
            }

            String eventString = PreferencesWrapper.getContentProperties(getActivity());

            // The banner section is added only by updateUI, so this lookup finds it only after an
            // earlier build. Otherwise updateUI reads event itself when it creates the banner.
            if (JSONObjectWrapper.isValid(eventString)) {
                JSONObjectWrapper jsonObject = new JSONObjectWrapper(eventString);
                event = new Event(jsonObject);

                BannerSection section = (BannerSection) sectionedRecyclerViewAdapter.getSection("banner");
                if (section != null && event != null) {
                    section.setImageUrl(event.bannerUrl);
                    // The banner is the first section with a single row, so its position is 0.
                    sectionedRecyclerViewAdapter.notifyItemChanged(0);
                }
            }

            // Runs on the thread pool instead of AsyncTask's default serial executor, so loads
            // from several fragments don't wait on each other.
            new SetContentUITask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dateStart, dateEnd);

        } catch (JSONException e) {
            PrintException.print(getActivity(), e);
        }
    }

    @Override
    public void onStop() {
        // Both fields stay null when bookmarks are disabled, because onStart then never assigns
        // them.
        if (agendaChildDatabaseReference != null) {
            agendaChildDatabaseReference.removeEventListener(agendaChildListener);
        }
        if (myLectures != null) {
            myLectures.removeChangeListener(myLectureChangeListener);
        }
        super.onStop();
    }

    @Override
    public void onItemClick(final Agenda agenda) {
        // Only agendas with a non-empty id open a detail screen. The analytics item name joins the
        // event code and the id, e.g. code "ABC" and id "12" give "ABC_12".
        if (agenda != null && !TextUtils.isEmpty(agenda.id)) {
            AnalyticsUtils.sendEvent("view_session_detail", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + agenda.id);
            Intent intent = new Intent(context, LectureListActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agenda.id);
            startActivity(intent);
        }
    }

    private ChildEventListener agendaChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            // Only removals act here. Added, changed, moved and cancelled events are ignored.
            Agenda agenda = Agenda.parse(dataSnapshot);

            // The removed agenda's id goes to MyLecture.removeNonExistentEntry together with the
            // fragment's Realm. A resulting change to the MyLecture results would come back
            // through myLectureChangeListener.
            MyLecture.removeNonExistentEntry(agenda.id, defaultRealm);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Both callers, onPostExecute and the Realm listener, run on the main thread, so the Handler
     * posts to the main looper. The rebuild then runs after the current message, and the isAdded
     * check covers a fragment detached in between.
     */
    protected void updateUI() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                boolean isAdded = isAdded();

                DebugLog.w(DayScheduleFragment.this, "updateUI isAdded:"+isAdded+"|date:"+ FormatUtility.getFormattedDate(dateInMillis, "yyyy.MM.dd")+"***");

                if (!isAdded)               return;

                // With no agendas, only the visibility changes and the existing sections are left
                // in the adapter.
                if (dataList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Every call rebuilds all sections from scratch, with the banner always added
                    // first.
                    sectionedRecyclerViewAdapter.removeAllSections();

                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    BannerSection bannerSection = new BannerSection(context, R.layout.item_banner);
                    String bannerUrl = event == null ? null : event.bannerUrl;
                    bannerSection.setImageUrl(bannerUrl);
                    sectionedRecyclerViewAdapter.addSection("banner", bannerSection);

                    // Agendas grouped by "start - end" time slot, in insertion order
                    Map<String, List<Agenda>> map = new LinkedHashMap<>();

                    // If iteration throws, the slots mapped before the exception are still shown.
                    try {
                        ListIterator<Agenda> iterator = dataList.listIterator();

                        while (iterator.hasNext()) {
                            Agenda agenda = iterator.next();

                            DebugLog.w(DayScheduleFragment.this, "updateUI mapping agendaTime:" + FormatUtility.getFormattedDate(Long.valueOf(agenda.timeStart), "yyyy.MM.dd HH:mm") + "|title:" + agenda.program + "|agenda:"+agenda.getJSONObject()+"***");

                            // The key is built from the long start and end times, e.g. start 1000
                            // and end 2000 give "1000 - 2000". dataList is sorted by start time,
                            // so LinkedHashMap insertion order puts the slots in start-time order.
                            if (map.containsKey(agenda.getTimeStart() + " - " + agenda.getTimeEnd())) {
                                map.get(agenda.getTimeStart() + " - " + agenda.getTimeEnd()).add(agenda);
                            } else {
                                List<Agenda> list = new ArrayList<>();

                                list.add(agenda);

                                map.put(agenda.getTimeStart() + " - " + agenda.getTimeEnd(), list);
                            }
                        }
                    } catch (ConcurrentModificationException cme) {
                        PrintException.print(getActivity(), cme);
                    }

                    // index counts adapter rows before each slot's header, leaving out the banner.
                    // For example, slots of 3 and 2 agendas put their headers at 0 and 4.
                    int indexToScrollTo = 0;
                    int index = 0;

                    for (Map.Entry<String, List<Agenda>> entry : map.entrySet()) {
                        List<Agenda> list = entry.getValue();

                        // Within a slot, agendas are ordered by the id strings' natural order, so
                        // "10" sorts before "9".
                        Collections.sort(list, new Comparator<Agenda>() {
                            @Override
                            public int compare(final Agenda object1, final Agenda object2) {
                                return object1.id.compareTo(object2.id);
                            }
                        });

                        AgendaSection section;

                        // Only with bookmarks enabled does a section get the Realm instance.
                        if (isBookmarkAllowed) {
                            section = new AgendaSection(list, defaultRealm);
                        } else {
                            section = new AgendaSection(list);
                        }

                        // Reverses the key format above: "1000 - 2000" splits into 1000 and 2000.
                        String[] keys = entry.getKey().split(" - ");
                        long timeStart = Long.valueOf(keys[0].trim());
                        long timeEnd = Long.valueOf(keys[1].trim());

                        section.setSectionTime(timeStart, timeEnd);
                        section.setItemListener(DayScheduleFragment.this);

                        sectionedRecyclerViewAdapter.addSection(section);

                        // If several slots are ongoing, the last one wins.
                        if (TimeUtils.isSessionOnGoing(timeStart, timeEnd))            indexToScrollTo = index;

                        // each section occupies its items plus one header row
                        index += list.size() + 1;
                    }

                    map.clear();

                    // The adapter's sections were all replaced, so the whole data set is refreshed
                    // and not single items.
                    sectionedRecyclerViewAdapter.notifyDataSetChanged();

                    // Position 0 means no ongoing slot or the first one, so no scroll happens
                    // then. The banner's row comes before the slots.
                    if (indexToScrollTo > 0) {
                        // Offset 0 places the ongoing slot's header at the top. In the example
                        // above, a second slot at 4 scrolls to row 5.
                        layoutManager.scrollToPositionWithOffset(indexToScrollTo + 1, 0);
                    }
                }
                // Reached in both branches, so the loading spinner is always cleared once a
                // rebuild runs.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Takes the day's start and end as its two Long parameters and parses the cached agenda for
     * that range off the main thread.
     */
    private class SetContentUITask extends AsyncTask<Long,Void,Boolean> {

        @Override
        protected Boolean doInBackground(Long... inputs) {
            long dateStart = inputs[0];
            long dateEnd = inputs[1];

            // A fresh list replaces the field when done, so entries from an earlier load are
            // dropped and two loads running at once don't fill the same list.
            ArrayList<Agenda> list = new ArrayList<>();
            try {

                // The cached content is looked up by the same day range used for the Firebase
                // query.
                String cachedContent = PreferencesWrapper.getContentAgenda(getActivity(), dateStart, dateEnd);

                DebugLog.w(DayScheduleFragment.this, "SetContentUITask agendaTime:" + FormatUtility.getFormattedDate(dateStart, "yyyy.MM.dd HH:mm") + "|content:" + (cachedContent == null ? "NULL" : cachedContent) + "***");

                // A missing cache or invalid JSON leaves the list empty, which shows the empty view.
                if (cachedContent != null && JSONArrayWrapper.isValid(cachedContent)) {
                    JSONArrayWrapper jsonArray = new JSONArrayWrapper(cachedContent);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObjectWrapper object = jsonArray.getJSONObjectWrapper(i);
                        Agenda agenda = new Agenda(object);

                        DebugLog.w(DayScheduleFragment.this, "SetContentUITask agenda id:" + agenda.id + "|agendaTime:" + FormatUtility.getFormattedDate(dateStart, "yyyy.MM.dd HH:mm") + "|title:" + (agenda.program == null ? "NULL" : agenda.program) + "|startTime:" + agenda.getTimeStartString() + "|endTime:" + agenda.getTimeEndString() + "|agendaObject:"+agenda.getJSONObject()+"***");

                        list.add(agenda);
                    }

                    // Long.compare orders by start time without risking overflow. This ordering is
                    // what gives updateUI its time-ordered slots.
                    Collections.sort(list, new Comparator<Agenda>() {
                        @Override
                        public int compare(final Agenda object1, final Agenda object2) {
                            return Long.compare(object1.getTimeStart(), object2.getTimeStart());
                        }
                    });
                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }
            // Also runs after a JSONException. In that case the agendas parsed before the
            // exception are kept unsorted, and a failure before any parsing leaves the list empty.
            dataList = list;

            // Always true, so onPostExecute always calls updateUI.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            if (success) {
                updateUI();
            }
        }
    }
}
