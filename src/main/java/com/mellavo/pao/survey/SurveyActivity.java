package com.mellavo.pao.survey;

import android.content.Intent;
import android.text.TextUtils;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Lecture;
import com.mellavo.pao.questions.QuestionsAgendaActivity;
import com.mellavo.pao.ui.WebActivity;

/**
 * The lectures that allow a survey and have a survey URL, in time order; a tap opens the survey in
 * WebActivity.
 */
public class SurveyActivity extends QuestionsAgendaActivity {

    @Override
    protected int getTitleRes() {
        return R.string.survey;
    }

    @Override
    protected Intent getLectureIntent(Lecture lecture) {
        if (!lecture.allowSurvey || TextUtils.isEmpty(lecture.surveyUrl)) {
            return null;
        }
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", getString(R.string.evaluation));
        intent.putExtra("url", lecture.surveyUrl);
        return intent;
    }
}
