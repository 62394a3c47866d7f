/*
 * Hosts PollFragment under a toolbar titled for answering a poll and passes it the launching
 * intent's extras.
 */
package com.mellavo.pao.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.ui.FirebaseActivity;

public class PollActivity extends FirebaseActivity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.container_toolbar_fragment);
    setupActionBar(true, getString(R.string.answer_poll));

    Bundle extras = getIntent().getExtras();
    // The fragment is added only on first creation, so a restored fragment is not duplicated after
    // recreation.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.main_container, PollFragment.getNewInstance(extras))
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
