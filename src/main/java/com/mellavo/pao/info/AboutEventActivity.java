/*
 * Fills the shared detail layout with the current event. onCreate sets the layout and title, and
 * because listenToEvent returns true, each event that reaches eventOutput redraws the row and the
 * description.
 */
package com.mellavo.pao.info;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.ui.FirebaseActivity;

/**
 * The event: logo, name, dates, venue and address, description.
 */
public class AboutEventActivity extends FirebaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_info_detail);
        setupActionBar(true, getString(R.string.navigation_about_event));
    }

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event data) {
        // A one-day event may have no end date.
        String dates = null;
        if (!TextUtils.isEmpty(data.startDate)) {
            // With no endDate the range ends where it starts, so a single date is formatted; an
            // empty startDate leaves dates null, which hides the line.
            long end = TextUtils.isEmpty(data.endDate) ? data.getStartDate() : data.getEndDate();
            dates = TimeUtils.formatDate(this, data.getStartDate(), end,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
        // The venue and the address, one line each, leaving out an empty one.
        String place = null;
        if (data.location != null) {
            // For venue "Hall A" and address "1 Main St" this gives "Hall A\n1 Main St"; with an
            // empty address the venue alone is used, even if it is empty too.
            place = TextUtils.isEmpty(data.location.address) ? data.location.venue
                    : TextUtils.isEmpty(data.location.venue) ? data.location.address
                    : data.location.venue + "\n" + data.location.address;
        }
        // The nonzero placeholder keeps the logo shown; the detail is null and so hidden.
        InfoAdapter.showDetail(this, new InfoAdapter.Row(data.eventLogoUrl,
                R.drawable.ic_image_default_small, data.name, dates, place, null), data.description);
    }
}
