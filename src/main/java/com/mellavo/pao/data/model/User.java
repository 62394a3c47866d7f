package com.mellavo.pao.data.model;

import android.content.Context;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.pao.MainApp;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * The signed-in user's profile, kept as the only User in the user Realm. The remote profile is the
 * node users/<uid>, with the children fullName, email, company, jobTitle, contactNumber and
 * speakerId.
 */
public class User extends RealmObject {
    private static final String KEY_NODE = "users";

    private String uid;
    private String fullName;
    private String email;
    private String company;
    private String jobTitle;
    private String contactNumber;
    private String speakerId;

    public User() {
        super();
    }

    /**
     * Live listener on users/<uid>. Returns null, attaching nothing, when nobody is signed in.
     */
    public static DatabaseReference addListener(FirebaseUser firebaseUser, ValueEventListener listener) {
        if (firebaseUser == null) {
            return null;
        }
        final DatabaseReference keysRef = MainApp.getContentDatabaseReference()
                .child(KEY_NODE).child(firebaseUser.getUid());
        keysRef.addValueEventListener(listener);
        return keysRef;
    }

    /**
     * Writes the profile of user uid into realm, in a transaction of its own. A stored user with
     * another uid is replaced. A null value leaves the stored one as it is, so a profile built from
     * the account alone keeps the details an earlier remote profile gave. The photo is not kept.
     */
    public static void updateUserLocal(Context context, Realm realm, final String fullName,
                                       final String photoUrl, final String email,
                                       final String company, final String jobTitle,
                                       final String contactNumber, final String uid,
                                       final String speakerId) {
        DebugLog.w(context, "updateUserLocal uid:" + uid + "|fullName:" + fullName + "***");
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                User user = realm.where(User.class).equalTo("uid", uid).findFirst();
                if (user == null) {
                    realm.where(User.class).findAll().deleteAllFromRealm();
                    user = realm.createObject(User.class);
                    user.uid = uid;
                }
                user.fullName = fullName != null ? fullName : user.fullName;
                user.email = email != null ? email : user.email;
                user.company = company != null ? company : user.company;
                user.jobTitle = jobTitle != null ? jobTitle : user.jobTitle;
                user.contactNumber = contactNumber != null ? contactNumber : user.contactNumber;
                user.speakerId = speakerId != null ? speakerId : user.speakerId;
            }
        });
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getSpeakerId() {
        return speakerId;
    }
}
