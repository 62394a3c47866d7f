/*
 * Models one program item of the database's agenda node and moves it between three forms. The JSON
 * wrapper constructor and getJSONObject round-trip an item, with the expert list stored as a
 * nested JSON array string. parse builds an item from a database snapshot, and the query methods
 * attach listeners under the agenda node. Times are held as strings and read back through
 * getTimeStart and getTimeEnd, which give -1 for anything that is not all digits.
 */
package com.mellavo.pao.data.model;

import android.text.TextUtils;

import com.aplit.dev.utilities.FormatUtility;
import com.aplit.dev.wrappers.JSONArrayWrapper;
import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@IgnoreExtraProperties
public class Agenda implements Serializable{
    /**
     * Codes for schedType and, below, for sessionType; both fields are long while these are int,
     * and both default to -1 in the JSON constructor.
     */
    public static final int SINGLE_SCHED = 1;//1-single sched
    public static final int CONSECUTIVE_SCHED = 3;//3-consecutive sched
    public static final int CONCURRENT_SCHED = 2;//2-concurrent sched

    public static final int SESSION = 2;
    public static final int BREAK = 1;
    public static final int BUSINESS_MATCHING = 3;
    public static final int MISC = 4;

    private static final String KEY_NODE = "agenda";

    public String id;
    public String program;
    public long sessionType;
    public long schedType;
    public String track;
    public String description;
    public Venue venue;
    /**
     * Filled from the pollKey field of JSON but from the pollUrl child of a snapshot.
     */
    public String pollKey;
    public List<Expert> expert;
    public boolean isRatable;
    public boolean allowAskAnonymous;
    public String timeStart;
    public String timeEnd;
    public String surveyUrl;
    /**
     * Starts at -1 when absent from JSON, but is always 0 after parse.
     */
    public int unreadQuestionsCount;
    public String category;
    public String subspecialty;

    public Agenda() {
    }

    public Agenda(JSONObjectWrapper object){
        // A null wrapper leaves every field at its Java default: null strings and lists, zero
        // numbers, false flags.
        if(object == null)
            return;

        // A JSONException stops reading at the failing field; fields set before it keep their
        // values and the later ones keep their defaults.
        try{
            this.id = object.get("id", "");
            this.program = object.get("program", "");
            this.sessionType = object.get("sessionType", -1);
            this.schedType = object.get("schedType", -1);
            this.track = object.get("track", "");
            this.description = object.get("description", "");
            // A missing venue becomes a Venue built from an empty wrapper rather than null.
            this.venue = new Venue(object.get("venue", new JSONObjectWrapper()));
            this.pollKey = object.get("pollKey", "");

            // Once this line runs, expert is at least an empty list; an absent or invalid expert
            // string adds nothing.
            this.expert = new ArrayList<>();
            String expertStr = object.get("expert", "");
            if(JSONArrayWrapper.isValid(expertStr)){
                JSONArrayWrapper expertJsonArr = new JSONArrayWrapper(expertStr);
                if(expertJsonArr.length() > 0){
                    for(int i = 0; i < expertJsonArr.length(); i++){
                        JSONObjectWrapper eachExpert = expertJsonArr.getJSONObjectWrapper(i);
                        Expert expertObj = new Expert(eachExpert);
                        expert.add(expertObj);
                    }
                }
            }

            this.isRatable = object.get("isRatable", false);
            this.allowAskAnonymous = object.get("allowAskAnonymous", false);
            this.timeStart = object.get("timeStart", "");
            this.timeEnd = object.get("timeEnd", "");
            this.surveyUrl = object.get("surveyUrl", "");
            this.unreadQuestionsCount = object.get("unreadQuestionsCount", -1);
            this.category = object.get("category", "");
            this.subspecialty = object.get("subspecialty", "");
        }
        catch (JSONException e){
        }
    }

    /**
     * Inverse of the wrapper constructor, using the same keys, with expert written as the string
     * form of a JSON array so that the constructor's get("expert", "") reads it back; returns null
     * if any put throws.
     */
    public JSONObjectWrapper getJSONObject(){
        try{
            JSONObjectWrapper object = new JSONObjectWrapper();
            object.put("id", this.id);
            object.put("program", this.program);
            object.put("sessionType", this.sessionType);
            object.put("schedType", this.schedType);
            object.put("track", this.track);
            object.put("description", this.description);
            // A null venue is written as an empty object, which the constructor turns back into an
            // empty Venue.
            object.put("venue", (this.venue != null) ? this.venue.getJSONObject() : new JSONObjectWrapper());
            object.put("pollKey", this.pollKey);

            JSONArrayWrapper expertJsonArr = new JSONArrayWrapper();
            if(this.expert != null
                    && this.expert.size() > 0){
                for(Expert eachExpert : this.expert){
                    expertJsonArr.put(eachExpert.getJSONObject());
                }
            }
            // Written even when the list is null or empty, as an empty array.
            object.put("expert", expertJsonArr.toString());

            object.put("isRatable", this.isRatable);
            object.put("allowAskAnonymous", this.allowAskAnonymous);
            object.put("timeStart", this.timeStart);
            object.put("timeEnd", this.timeEnd);
            object.put("surveyUrl", this.surveyUrl);
            object.put("unreadQuestionsCount", this.unreadQuestionsCount);
            object.put("category", this.category);
            object.put("subspecialty", this.subspecialty);

            return object;
        }
        catch (JSONException e){
        }

        return null;
    }

    /********************
    QUERIES
     *******************/

    public static DatabaseReference query(DatabaseReference root, long timeStart, long timeFinished, ValueEventListener listener) {
        // Orders by the time child and bounds it by the string forms of the two longs. The second
        // arguments, "timeStart" and "timeEnd", are child-key bounds used only among items with
        // equal time values, not child names. The database compares string values
        // lexicographically, so "900" sorts after "1000".
        DatabaseReference ref = root.child(KEY_NODE);
        ref.orderByChild("time").startAt(String.valueOf(timeStart), "timeStart")
                .endAt(String.valueOf(timeFinished), "timeEnd")
                .addValueEventListener(listener);
        // The listener stays attached until the caller removes it; the returned reference is the
        // agenda node, not the ordered query the listener was added to.
        return ref;
    }

    public static DatabaseReference query(DatabaseReference root, ValueEventListener listener){
        DatabaseReference ref = root.child(KEY_NODE);
        // Same ordering with no bounds, so the whole node is delivered again on every change.
        ref.orderByChild("time").addValueEventListener(listener);
        return ref;
    }

    public static DatabaseReference query(DatabaseReference root, ChildEventListener listener){
        DatabaseReference ref = root.child(KEY_NODE);
        // Child events arrive one per added, changed, moved or removed item instead of as a
        // whole-node snapshot.
        ref.orderByChild("time").addChildEventListener(listener);
        return ref;
    }

    public static DatabaseReference query(DatabaseReference root, long timeStart, long timeFinished, ChildEventListener listener) {
        DatabaseReference ref = root.child(KEY_NODE);
        ref.orderByChild("time").startAt(String.valueOf(timeStart), "timeStart")
                .endAt(String.valueOf(timeFinished), "timeEnd")
                .addChildEventListener(listener);
        return ref;
    }

    public static DatabaseReference queryByKey(DatabaseReference root, String key, ValueEventListener listener) {
        DatabaseReference ref = root.child(KEY_NODE).child(key);
        ref.addValueEventListener(listener);
        return ref;
    }

    public static DatabaseReference queryByKeyOnce(DatabaseReference root, String key, ValueEventListener listener) {
        DatabaseReference ref = root.child(KEY_NODE).child(key);
        // Keeps this item cached and synced even after the one-shot listener below has fired;
        // nothing here turns that off.
        ref.keepSynced(true);
        ref.addListenerForSingleValueEvent(listener);
        return ref;
    }

    /********************
    PARSERS
     *******************/

    public static Agenda parse(DataSnapshot item){
        // Built by hand rather than through Firebase mapping; id comes from the snapshot key, not
        // from a child.
        Agenda agenda = new Agenda();

        agenda.id = item.getKey();
        agenda.program = EESYJsonParser.toString(item, "program");
        agenda.timeStart = EESYJsonParser.toString(item, "timeStart");
        agenda.timeEnd = EESYJsonParser.toString(item, "timeEnd");
        // An empty end is filled with the end of the start day only when the start is all digits.
        if(TextUtils.isEmpty(agenda.timeEnd) && agenda.getTimeStart() != -1)
            agenda.timeEnd = String.valueOf(TimeUtils.getEndOfDay(agenda.getTimeStart()));
        agenda.sessionType = EESYJsonParser.toLong(item, "sessionType");
        agenda.schedType = EESYJsonParser.toLong(item, "schedType");
        agenda.track = EESYJsonParser.toString(item, "track");
        agenda.description = EESYJsonParser.toString(item, "description");
        agenda.surveyUrl = EESYJsonParser.toString(item, "surveyUrl");
        agenda.pollKey = EESYJsonParser.toString(item, "pollUrl");
        agenda.isRatable = EESYJsonParser.toBool(item, "isRatable");
        agenda.allowAskAnonymous = EESYJsonParser.toBool(item, "allowAskAnonymous");
        agenda.unreadQuestionsCount = 0;
        agenda.category = EESYJsonParser.toString(item, "category");
        agenda.subspecialty = EESYJsonParser.toString(item, "subspecialty");

        // Unlike in the JSON constructor, expert stays null when the snapshot has no expert child.
        if(item.hasChild("expert")){
            agenda.expert = new ArrayList<>();

            DataSnapshot expertItem = item.child("expert");
            for(DataSnapshot expertChild : expertItem.getChildren()){
                Expert eachExpert = Expert.parse(expertChild);
                agenda.expert.add(eachExpert);
            }
        }

        if(item.hasChild("venue")){
            // Venue uses Firebase's automatic mapping, which needs a public no-argument
            // constructor; with no venue child the field stays null.
            agenda.venue = item.child("venue").getValue(Venue.class);
        }

        return agenda;
    }

    /********************
    GENERAL METHODS
     *******************/

    public long getTimeStart() {
        // Only strings made entirely of ASCII digits count, so "", "-5", "12.5" and " 12" all give
        // -1; a digit string beyond the long range makes Long.valueOf throw NumberFormatException.
        if(!TextUtils.isEmpty(timeStart) && timeStart.matches("[0-9]+")){
            return Long.valueOf(timeStart);
        }
        return -1;
    }

    public long getTimeEnd() {
        // Same rule as getTimeStart, applied to timeEnd.
        if(!TextUtils.isEmpty(timeEnd) && timeEnd.matches("[0-9]+")){
            return Long.valueOf(timeEnd);
        }
        return -1;
    }

    public String getTimeStartString() {
        // Defaults to the HH:mm pattern; how a -1 start is shown is up to FormatUtility.
        return getTimeStartString("HH:mm");
    }

    public String getTimeStartString(String pattern) {
        return FormatUtility.getFormattedDate(getTimeStart(), pattern);
    }

    public String getTimeEndString() {
        return getTimeEndString("HH:mm");
    }

    public String getTimeEndString(String pattern) {
        return FormatUtility.getFormattedDate(getTimeEnd(), pattern);
    }
}
