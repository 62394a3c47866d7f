/*
 * Shows a venue map. onCreate reads the id extra and, if it is present, asks the content database
 * once for venue/<id>. The listener sets the toolbar title and loads the image into the PhotoView
 * added to main_container, or closes the screen when that node is missing. listenToEvent returns
 * false, so the current event plays no part.
 */
package com.mellavo.pao.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.Venue;
import com.mellavo.pao.ui.FirebaseActivity;
import com.mellavo.pao.ui.UIUtils;

import uk.co.senab.photoview.PhotoView;

/**
 * The map of the venue in EXTRA_VENUE_ID (venue/<id>), titled by the venue's name, as a zoomable
 * image. A missing or unknown id shows an error toast and closes the screen.
 */
public class MapActivity extends FirebaseActivity {
    private static final String VENUE_KEY_NODE = "venue";

    private PhotoView photoView;

    /**
     * Registered as a single-value listener, it fires once, so no lifecycle step has to remove it.
     */
    private ValueEventListener venueValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A missing node means the id names no venue, so the same toast as for a missing extra
            // is shown.
            if (dataSnapshot.exists()) {
                Venue venue = dataSnapshot.getValue(Venue.class);
                setToolbarTitle(venue.name);
                UIUtils.loadImageUsingPicasso(MapActivity.this, venue.url, photoView,
                        R.drawable.ic_image_default);
            } else {
                Toast.makeText(MapActivity.this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        // The title stays empty until the venue has been read.
        setupActionBar(true, "");
        photoView = new PhotoView(this);
        ((ViewGroup) findViewById(R.id.main_container)).addView(photoView);

        String venueId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_VENUE_ID");
        // TextUtils.isEmpty covers both an absent extra (null) and an empty one.
        if (TextUtils.isEmpty(venueId)) {
            Toast.makeText(this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            MainApp.getContentDatabaseReference().child(VENUE_KEY_NODE).child(venueId)
                    .addListenerForSingleValueEvent(venueValueListener);
        }
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
        // do nothing
    }
}
