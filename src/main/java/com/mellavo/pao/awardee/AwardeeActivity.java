/*
 * Lists the awardees through InfoListActivity. query attaches the listener to the awardee list,
 * and parseRows turns each snapshot child into one row, in the snapshot's order.
 */
package com.mellavo.pao.awardee;

import android.os.Bundle;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Awardee;
import com.mellavo.pao.info.InfoAdapter;
import com.mellavo.pao.info.InfoListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The awardees in billing order: photo, name, role and affiliation.
 */
public class AwardeeActivity extends InfoListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar(true, getString(R.string.navigation_awardee));
    }

    @Override
    protected DatabaseReference query(DatabaseReference root, ValueEventListener listener) {
        return Awardee.queryList(root, listener);
    }

    @Override
    protected List<InfoAdapter.Row> parseRows(DataSnapshot dataSnapshot) {
        // An empty snapshot gives an empty list.
        List<InfoAdapter.Row> rows = new ArrayList<>();
        for (DataSnapshot data : dataSnapshot.getChildren()) {
            Awardee awardee = Awardee.parse(data);
            // The speaker icon is the photo's placeholder, and the null last argument gives the
            // row no screen to open, as with a company that has no web page.
            rows.add(new InfoAdapter.Row(awardee.imageLink, R.drawable.ic_speaker_default,
                    awardee.name, awardee.role, awardee.affiliation, null));
        }
        return rows;
    }
}
