/*
 * Full-screen container that shows GlanceFragment, passing the intent extras along as the
 * fragment's arguments and tagging it with the program-at-a-glance title string. Its
 * FirebaseActivity event hooks are empty; the fragment sets up its own action bar.
 */
package com.mellavo.pao.glance;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.ui.FirebaseActivity;

/**
 * Main event glance
 * Activity holder for GlanceFragment
 */

public class GlanceActivity extends FirebaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_fragment);

		// MAIN GLANCE
		Fragment fragment = new GlanceFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_container, fragment, getString(R.string.navigation_program_at_glance))
				.commit();
	}

	@Override
	public void eventOutput(Event event) { }

	@Override
	public boolean listenToEvent() { return false; }
}
