/*
 * Hosts the detail screen for one ancillary category. It inflates a single-container layout and
 * installs an AncillaryDetailFragment that receives the launching intent's extras as arguments.
 * The category extra, which AncillaryFragment sets when a list row is tapped, also becomes the
 * fragment's tag.
 */
package com.mellavo.pao.ancillary;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.ui.FirebaseActivity;

public class AncillaryDetailActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_fragment);

        // Extras are null when the activity is started without any, and the tag choice below
        // guards against that.
        Bundle b = getIntent().getExtras();
        Fragment fragment = new AncillaryDetailFragment();
        fragment.setArguments(getIntent().getExtras());

        // The fragment tag is the category from the "com.mellavo.eesy.EXTRA_KEY_ID" extra.
        // Without that extra, it falls back to the ancillary navigation title.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment, (b != null && b.containsKey("com.mellavo.eesy.EXTRA_KEY_ID"))?b.getString("com.mellavo.eesy.EXTRA_KEY_ID"):getString(R.string.navigation_ancillary)
                ).commit();
    }

    @Override
    public void eventOutput(Event obj) {

    }

    @Override
    public boolean listenToEvent() {
        return false;
    }
}
