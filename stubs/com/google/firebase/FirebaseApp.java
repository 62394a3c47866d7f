// Stand-in for Firebase's FirebaseApp: starting the app (re)starts the local database that stands in
// for the Firebase Realtime Database (see com.google.firebase.database.FirebaseDatabase).
package com.google.firebase;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;

public class FirebaseApp {

    private FirebaseApp() {
    }

    /**
     * Starts a new app: the database starts again from the JSON file named by the system property
     * {@code pao.database} (an empty tree without it), and every listener is dropped.
     */
    public static FirebaseApp initializeApp(Context context) {
        FirebaseApp app = new FirebaseApp();
        FirebaseDatabase.getInstance(app);
        return app;
    }
}
