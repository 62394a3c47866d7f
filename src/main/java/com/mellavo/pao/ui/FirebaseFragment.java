package com.mellavo.pao.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.pao.MainApp;
import com.mellavo.pao.R;

import io.realm.Realm;

/**
 * Base of the app's fragments. Everything it holds is set in onAttach, so calling onStart again by
 * hand attaches nothing twice. The Realms are the host's, so they stay null unless the host is a
 * FirebaseActivity.
 */
public class FirebaseFragment extends Fragment {
    protected Context context;
    protected DatabaseReference contentDatabaseReference;
    protected FirebaseAuth authUtils;
    protected Realm defaultRealm;
    protected Realm userRealm;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        contentDatabaseReference = MainApp.getContentDatabaseReference();
        authUtils = FirebaseAuth.getInstance();
        if (context instanceof FirebaseActivity) {
            defaultRealm = ((FirebaseActivity) context).getDefaultRealm();
            userRealm = ((FirebaseActivity) context).getUserRealm();
        }
    }

    /**
     * Redraws the fragment from its data. Subclasses override it; here it does nothing.
     */
    protected void updateUI() {
    }

    /**
     * The signed-in user's id, or null when nobody is signed in.
     */
    public String getFirebaseUserId() {
        FirebaseUser user = authUtils.getCurrentUser();
        return user != null ? user.getUid() : null;
    }

    /**
     * Makes root's R.id.toolbar the host's action bar, in color (a color value, not a resource id),
     * with this title and, if showUp, the Up arrow.
     */
    public void setupCustomActionBar(View root, int color, boolean showUp, String title) {
        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(color);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(showUp);
        activity.getSupportActionBar().setTitle(title);
    }
}
