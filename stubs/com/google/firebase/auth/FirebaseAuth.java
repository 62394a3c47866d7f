// Stand-in for Firebase's FirebaseAuth: a plain sign-in stand-in. The signed-in user is named by the
// system properties pao.user.uid, pao.user.email and pao.user.name; without a uid nobody is signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * The user the settings name now (read at each call), or null when no uid is set.
     */
    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("pao.user.uid");
        if (uid == null || uid.isEmpty()) {
            return null;
        }
        return new FirebaseUser(uid, System.getProperty("pao.user.email"), System.getProperty("pao.user.name"));
    }
}
