/*
 * Shows the event's hashtag above one thumbnail row per camera frame, combining two separate
 * inputs. The frames come from the CamFilter node through query and parseRows, which rebuilds
 * frameRows and returns the combined list. The hashtag comes through eventOutput, since
 * listenToEvent returns true, and eventOutput shows the combined list itself. Both paths build
 * rows through allRows, so whichever input arrives second redraws with both.
 */
package com.mellavo.pao.engagement;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.CamFilter;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.info.InfoAdapter;
import com.mellavo.pao.info.InfoListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's hashtag (the first row, once the event arrives) and the thumbnails of its camera
 * frames.
 */
public class EngagementActivity extends InfoListActivity {
    private String hashtag;
    /**
     * Kept between callbacks so an event update can redraw without reading the frames again.
     */
    private List<InfoAdapter.Row> frameRows = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(true, getString(R.string.navigation_engagement));
    }

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event data) {
        hashtag = data.hashtag;
        showRows(allRows());
    }

    @Override
    protected DatabaseReference query(DatabaseReference root, ValueEventListener listener) {
        return CamFilter.query(root, listener);
    }

    @Override
    protected List<InfoAdapter.Row> parseRows(DataSnapshot dataSnapshot) {
        // Cleared first so each snapshot replaces the frames instead of appending duplicates.
        frameRows.clear();
        for (DataSnapshot data : dataSnapshot.getChildren()) {
            CamFilter frame = CamFilter.parse(data);
            frameRows.add(new InfoAdapter.Row(frame.thumb, R.drawable.ic_image_default_small,
                    null, null, null, null));
        }
        return allRows();
    }

    private List<InfoAdapter.Row> allRows() {
        List<InfoAdapter.Row> rows = new ArrayList<>();
        // A null or empty hashtag adds no row, so until the event arrives the list holds frames
        // only.
        if (!TextUtils.isEmpty(hashtag)) {
            rows.add(new InfoAdapter.Row(null, 0, hashtag, getString(R.string.engagement_hashtag),
                    null, null));
        }
        rows.addAll(frameRows);
        return rows;
    }
}
