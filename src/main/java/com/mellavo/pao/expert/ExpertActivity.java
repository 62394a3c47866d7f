/*
 * Shows ExpertsFragment in the toolbar container. It returns false from listenToEvent, and
 * eventOutput ignores the event it is given.
 */
package com.mellavo.pao.expert;

import android.os.Bundle;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.ui.FirebaseActivity;

/**
 * The speakers' list (ExpertsFragment) under a Toolbar.
 */
public class ExpertActivity extends FirebaseActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.container_toolbar_fragment);
    setupActionBar(true, getString(R.string.navigation_speaker));

    // Only on first creation: after recreation the fragment manager restores the fragment itself.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.main_container, new ExpertsFragment())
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
