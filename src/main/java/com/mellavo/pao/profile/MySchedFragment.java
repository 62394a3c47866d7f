package com.mellavo.pao.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mellavo.pao.R;
import com.mellavo.pao.agenda.LectureDetailActivity;
import com.mellavo.pao.agenda.MyAgendaSection;
import com.mellavo.pao.data.model.MyLecture;
import com.mellavo.pao.ui.FirebaseFragment;
import com.mellavo.pao.ui.UIUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * My Schedule: the bookmarked lectures (MyLecture in the default Realm) by start time, one
 * MyAgendaSection per time slot. Each start refreshes them from the content, which also drops the
 * lectures that are gone from it; the list is redrawn whenever the bookmarks change.
 */
public class MySchedFragment extends FirebaseFragment implements MyAgendaSection.OnMyAgendaActionListener {

    private View emptyView;
    private RecyclerView recyclerView;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private RealmResults<MyLecture> myLectures;

    private RealmChangeListener<RealmResults<MyLecture>> myLectureChangeListener = new RealmChangeListener<RealmResults<MyLecture>>() {
        @Override
        public void onChange(RealmResults<MyLecture> element) {
            updateUI();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview, container, false);

        // Pull-to-refresh is disabled: the list follows the Realm.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched, getString(R.string.empty_myschedule_main), getString(R.string.empty_myschedule_desc));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Kept in a field, since the listener only fires while its results are held.
        myLectures = defaultRealm.where(MyLecture.class).findAll();
        myLectures.addChangeListener(myLectureChangeListener);
        updateUI();

        // A copy, since the refresh may delete entries from the live results.
        MyLecture.updateMyLectureRealm(new ArrayList<>(myLectures), defaultRealm, contentDatabaseReference);
    }

    @Override
    public void onStop() {
        myLectures.removeChangeListener(myLectureChangeListener);
        super.onStop();
    }

    @Override
    public void onViewDetail(MyLecture data) {
        Intent intent = new Intent(context, LectureDetailActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", data.getId());
        startActivity(intent);
    }

    protected void updateUI() {
        List<MyLecture> lectures = new ArrayList<>(myLectures);
        Collections.sort(lectures, new Comparator<MyLecture>() {
            @Override
            public int compare(MyLecture object1, MyLecture object2) {
                int byStart = Long.compare(object1.getStartTime(), object2.getStartTime());
                return byStart != 0 ? byStart : Long.compare(object1.getEndTime(), object2.getEndTime());
            }
        });

        // Sections are rebuilt from scratch; lectures with the same start and end share one.
        sectionedRecyclerViewAdapter.removeAllSections();
        List<MyLecture> slot = null;
        for (MyLecture lecture : lectures) {
            if (slot == null || lecture.getStartTime() != slot.get(0).getStartTime()
                    || lecture.getEndTime() != slot.get(0).getEndTime()) {
                slot = new ArrayList<>();
                MyAgendaSection section = new MyAgendaSection(context, slot);
                section.setSectionTime(lecture.getStartTime(), lecture.getEndTime());
                section.setItemListener(this);
                sectionedRecyclerViewAdapter.addSection(section);
            }
            // The section keeps the list itself, so it shows what is added after it was made.
            slot.add(lecture);
        }
        sectionedRecyclerViewAdapter.notifyDataSetChanged();

        emptyView.setVisibility(lectures.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(lectures.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
