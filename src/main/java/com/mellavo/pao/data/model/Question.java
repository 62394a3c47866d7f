package com.mellavo.pao.data.model;

import com.google.firebase.database.DatabaseReference;

import java.io.Serializable;

/**
 * A question asked about a lecture, stored by its public fields under question/<pushId>.
 */
public class Question implements Serializable {
    private static final String KEY_NODE = "question";

    public String lectureId;
    public String name;
    public String email;
    public String question;
    public String expertId;
    public String expertName;
    public String program;
    public String timeStart;
    /**
     * When it was asked, in seconds since the epoch.
     */
    public long time;
    public String lectureTopic;

    public Question(String lectureId, String name, String email, String question, String expertId,
                    String expertName, String program, String timeStart, long time,
                    String lectureTopic) {
        this.lectureId = lectureId;
        this.name = name;
        this.email = email;
        this.question = question;
        this.expertId = expertId;
        this.expertName = expertName;
        this.program = program;
        this.timeStart = timeStart;
        this.time = time;
        this.lectureTopic = lectureTopic;
    }

    /**
     * Pushes the question under a new key; the listener hears how the write ended.
     */
    public static DatabaseReference sendQuestion(DatabaseReference rootRef, Question question,
                                                 DatabaseReference.CompletionListener listener) {
        final DatabaseReference keysRef = rootRef.child(KEY_NODE).push();
        keysRef.setValue(question, listener);
        return keysRef;
    }
}
