/*
 * Looks up one Expert by the id extra and passes its fields to InfoAdapter.showDetail, as one row
 * plus the description. The screen does not listen to the event. Its only data path is the single
 * lookup started in onCreate, and the result arrives in expertValueListener.
 */
package com.mellavo.pao.expert;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;
import com.mellavo.pao.data.model.Expert;
import com.mellavo.pao.info.InfoAdapter;
import com.mellavo.pao.ui.FirebaseActivity;

/**
 * One speaker, by the id in EXTRA_KEY_ID: photo, name, role, affiliation and description. A
 * missing or unknown id shows an error toast and closes the screen.
 */
public class ExpertProfileActivity extends FirebaseActivity {

  private ValueEventListener expertValueListener = new ValueEventListener() {
    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
      // A missing node means the id names no speaker, so it is handled the same way as an absent
      // id.
      if (dataSnapshot.exists()) {
        Expert expert = Expert.parse(dataSnapshot);
        InfoAdapter.showDetail(ExpertProfileActivity.this, new InfoAdapter.Row(expert.imageLink,
            R.drawable.ic_speaker_default, expert.name, expert.role, expert.affiliation, null),
            expert.description);
      } else {
        Toast.makeText(ExpertProfileActivity.this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        finish();
      }
    }

    // A cancelled read leaves the screen as laid out: no toast, and the screen stays open.
    @Override
    public void onCancelled(DatabaseError databaseError) {

    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.container_info_detail);
    setupActionBar(true, getString(R.string.navigation_speaker));

    String expertId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");
    // TextUtils.isEmpty treats both a null and an empty extra as missing.
    if (TextUtils.isEmpty(expertId)) {
      Toast.makeText(this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
      finish();
    } else {
      // Read once: the profile does not follow later changes.
      Expert.queryListByKey(MainApp.getContentDatabaseReference(), expertId, expertValueListener);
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
