package com.mellavo.pao.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;
import com.mellavo.pao.data.model.Event;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Base of the app's screens: the content database, the default and user Realms, the toolbar, and
 * the event for screens whose listenToEvent is true.
 */
public abstract class FirebaseActivity extends AppCompatActivity {
    private static final String USER_REALM_NAME = "user.realm";

    /**
     * The event, kept up to date while the screen is resumed when listenToEvent is true. Null
     * until the first snapshot, and always null otherwise.
     */
    public Event event;

    /**
     * Set in onResume.
     */
    protected DatabaseReference contentDatabaseReference;
    /**
     * Both Realms are open from onCreate, before the fragments are attached, to onDestroy.
     */
    protected Realm defaultRealm;
    protected Realm userRealm;

    private DatabaseReference eventDatabaseReference;

    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                event = dataSnapshot.getValue(Event.class);
                eventOutput(event);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * True if the screen needs the event: it then gets every change of it through eventOutput.
     */
    public abstract boolean listenToEvent();

    public abstract void eventOutput(Event event);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        defaultRealm = Realm.getDefaultInstance();
        userRealm = Realm.getInstance(new RealmConfiguration.Builder().name(USER_REALM_NAME).build());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentDatabaseReference = MainApp.getContentDatabaseReference();
        if (listenToEvent()) {
            eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
        }
    }

    @Override
    protected void onPause() {
        if (eventDatabaseReference != null) {
            eventDatabaseReference.removeEventListener(eventValueListener);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        defaultRealm.close();
        userRealm.close();
    }

    public Realm getDefaultRealm() {
        return defaultRealm;
    }

    public Realm getUserRealm() {
        return userRealm;
    }

    /**
     * Makes the content view's R.id.toolbar the action bar, with this title and, if showUp, the Up
     * arrow, which closes the screen.
     */
    public void setupActionBar(boolean showUp, String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(showUp);
        getSupportActionBar().setTitle(title);
    }

    public void setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
