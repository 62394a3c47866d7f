package com.mellavo.pao.questions;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Lecture;
import com.mellavo.pao.feedback.AskQuestionActivity;
import com.mellavo.pao.info.InfoAdapter;
import com.mellavo.pao.info.InfoListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The lectures in time order (title and time); a tap opens AskQuestionActivity for that lecture.
 * SurveyActivity lists lectures the same way, with its own title and tap.
 */
public class QuestionsAgendaActivity extends InfoListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(true, getString(getTitleRes()));
    }

    protected int getTitleRes() {
        return R.string.navigation_questions;
    }

    /**
     * What a tap on the lecture starts; null leaves the lecture out of the list.
     */
    protected Intent getLectureIntent(Lecture lecture) {
        Intent intent = new Intent(this, AskQuestionActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", lecture.lectureId);
        return intent;
    }

    @Override
    protected DatabaseReference query(DatabaseReference root, ValueEventListener listener) {
        return Lecture.query(root, listener);
    }

    @Override
    protected List<InfoAdapter.Row> parseRows(DataSnapshot dataSnapshot) {
        List<InfoAdapter.Row> rows = new ArrayList<>();
        for (DataSnapshot data : dataSnapshot.getChildren()) {
            Lecture lecture = Lecture.parse(data);
            Intent intent = getLectureIntent(lecture);
            if (intent != null) {
                // An end time of -1 means there is none, as in LectureListActivity.
                long timeEnd = lecture.getTimeEnd() == -1 ? lecture.getTimeStart() : lecture.getTimeEnd();
                String time = TimeUtils.formatDate(this, lecture.getTimeStart(), timeEnd,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                rows.add(new InfoAdapter.Row(null, 0, lecture.lecture, time, null, intent));
            }
        }
        return rows;
    }
}
