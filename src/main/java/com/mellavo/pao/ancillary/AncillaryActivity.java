/*
 * Hosts the ancillary list screen: the activity inflates a single-container layout and places an
 * AncillaryFragment in it, handing over the launching intent's extras as the fragment's arguments.
 * listenToEvent answers false, and eventOutput does nothing with the event it receives.
 */
package com.mellavo.pao.ancillary;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.ui.FirebaseActivity;

public class AncillaryActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_fragment);

        Fragment fragment = new AncillaryFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment, getString(R.string.navigation_ancillary)
                ).commit();
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void eventOutput(Event obj) {

    }

    @Override
    public boolean listenToEvent() {
        return false;
    }
}
