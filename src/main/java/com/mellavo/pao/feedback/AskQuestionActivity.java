/*
 * Hosts AskQuestionFragment under a toolbar titled for asking a question and passes it the
 * launching intent's extras, such as the lecture id and the expert id and name.
 */
package com.mellavo.pao.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.ui.FirebaseActivity;

public class AskQuestionActivity extends FirebaseActivity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.container_toolbar_fragment);
    setupActionBar(true, getString(R.string.ask_question));

    Bundle extras = getIntent().getExtras();
    // Adds the fragment only on first creation; after recreation the fragment manager restores the
    // existing one, so none is added twice.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.main_container, AskQuestionFragment.getNewInstance(extras))
          .commit();
    }
  }

  @Override public boolean listenToEvent() {
    return false;
  }

  @Override
  public void eventOutput(Event event) {
    // do nothing
  }
}
