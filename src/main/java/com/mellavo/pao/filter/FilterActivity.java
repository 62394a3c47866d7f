/*
 * Hosts FilterFragment under a toolbar titled with the filter-program string, handing it this
 * activity's intent extras as its arguments. The event hooks required by FirebaseActivity do
 * nothing here. Pressing the action-bar home button finishes the activity with RESULT_OK and the
 * unchanged launching intent, so the caller learns the screen closed normally.
 */
package com.mellavo.pao.filter;

import android.os.Bundle;
import android.view.MenuItem;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.ui.FirebaseActivity;

public class FilterActivity extends FirebaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.container_toolbar_fragment);
		setupActionBar(true, getString(R.string.navigation_filter_program));

		FilterFragment fragment = new FilterFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.main_container, fragment, getString(R.string.navigation_filter_program))
				.commit();
	}

	@Override
	public void eventOutput(Event event) { }

	@Override
	public boolean listenToEvent() { return false; }

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_OK, getIntent());
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
