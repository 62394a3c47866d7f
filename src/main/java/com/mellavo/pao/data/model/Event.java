/*
 * Holds the event's settings and links, read from the "properties" node of the Realtime Database,
 * and can be converted to and from a JSONObjectWrapper. The wrapper constructor and getJSONObject
 * use the same key names, and the nested location and stub go through their own classes. query
 * keeps a listener on the node, while queryOnce reads it a single time. getStartDate and
 * getEndDate turn the stored date strings into milliseconds on each call.
 */
package com.mellavo.pao.data.model;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.TimeUtils;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Event implements Serializable {
    private static final String KEY_NODE = "properties";
    public String formMyScheduleUrl;
    public String description;
    public String eventCode;
    public String eventUrl;
    public String feedbackUrl;
    public String formMaterialUrl;
    public String formRegistrationUrl;
    public String formSessionUrl;
    public String formSpeakerUrl;
    public String hashtag;
    public String bannerUrl;
    public String headerUrl;
    public boolean isPollActivated;
    public boolean isPollImageEnabled;
    public String pollUrl;
    public String programUrl;
    public String eventLogoUrl;
    public String startDate;
    public String endDate;
    public Location location;
    public String name;
    public String notifSheetKey;
    public String notifTopic;
    public int framesCount;
    public int tabs;
    public boolean willRateEESY;
    public String privacyPolicyUrl;
    public String termsOfServiceUrl;
    public Stub stub;
    public String ptcDesc;
    public String ptcLogoUrl;
    public String ptcName;
    public String ptcUrl;

    /**
     * Left empty, so object fields stay null and booleans false; getJSONObject guards location and
     * stub for this case.
     */
    public Event() {
    }

    /**
     * A null object leaves every field at its Java default. Otherwise each key is read with the
     * default passed beside it: empty strings, 1 for framesCount and tabs, and false for the
     * flags.
     */
    public Event(JSONObjectWrapper obj) {
        if (obj == null) return;
        formMyScheduleUrl = obj.get("formMyScheduleUrl", "");
        description = obj.get("description", "");
        eventCode = obj.get("eventCode", "");
        eventUrl = obj.get("eventUrl", "");
        feedbackUrl = obj.get("feedbackUrl", "");
        formMaterialUrl = obj.get("formMaterialUrl", "");
        formRegistrationUrl = obj.get("formRegistrationUrl", "");
        formSessionUrl = obj.get("formSessionUrl", "");
        formSpeakerUrl = obj.get("formSpeakerUrl", "");
        hashtag = obj.get("hashtag", "");
        bannerUrl = obj.get("bannerUrl", "");
        headerUrl = obj.get("headerUrl", "");
        programUrl = obj.get("programUrl", "");
        eventLogoUrl = obj.get("eventLogoUrl", "");
        startDate = obj.get("startDate", "");
        endDate = obj.get("endDate", "");
        // An absent location yields a Location built from an empty wrapper, so location is
        // non-null after this constructor.
        location = new Location(obj.get("location", new JSONObjectWrapper()));
        name = obj.get("name", "");
        notifSheetKey = obj.get("notifSheetKey", "");
        notifTopic = obj.get("notifTopic", "");
        pollUrl = obj.get("pollUrl", "");
        framesCount = obj.get("framesCount", 1);
        tabs = obj.get("tabs", 1);
        willRateEESY = obj.get("willRateEESY", false);
        isPollActivated = obj.get("isPollActivated", false);
        isPollImageEnabled = obj.get("isPollImageEnabled", false);
        // stub is read as a single string, the same form getJSONObject writes below.
        stub = new Stub(obj.get("stub", ""));
        ptcDesc = obj.get("ptcDesc", "");
        ptcLogoUrl = obj.get("ptcLogoUrl", "");
        ptcName = obj.get("ptcName", "");
        ptcUrl = obj.get("ptcUrl", "");
        privacyPolicyUrl = obj.get("privacyPolicyUrl", "");
        termsOfServiceUrl = obj.get("termsOfServiceUrl", "");
    }

    /**
     * Returns null if any put throws JSONException, so callers must check the result.
     */
    public JSONObjectWrapper getJSONObject(){
        try {
            final JSONObjectWrapper obj = new JSONObjectWrapper();
            obj.put("formMyScheduleUrl", formMyScheduleUrl);
            obj.put("description", description);
            obj.put("eventCode", eventCode);
            obj.put("eventUrl", eventUrl);
            obj.put("feedbackUrl", feedbackUrl);
            obj.put("formMaterialUrl", formMaterialUrl);
            obj.put("formRegistrationUrl", formRegistrationUrl);
            obj.put("formSessionUrl", formSessionUrl);
            obj.put("formSpeakerUrl", formSpeakerUrl);
            obj.put("hashtag", hashtag);
            obj.put("bannerUrl", bannerUrl);
            obj.put("headerUrl", headerUrl);
            obj.put("programUrl", programUrl);
            obj.put("eventLogoUrl", eventLogoUrl);
            obj.put("startDate", startDate);
            obj.put("endDate", endDate);
            // Writes an empty object when location is null, so the key is still present.
            obj.put("location", location!=null?location.getJSONObject():new JSONObjectWrapper());
            obj.put("name", name);
            obj.put("notifSheetKey", notifSheetKey);
            obj.put("notifTopic", notifTopic);
            obj.put("pollUrl", pollUrl);
            obj.put("framesCount", framesCount);
            obj.put("tabs", tabs);
            obj.put("willRateEESY", willRateEESY);
            obj.put("isPollActivated", isPollActivated);
            obj.put("isPollImageEnabled", isPollImageEnabled);
            // Joins the stub's label and value with "|||"; a null stub gives an empty label and 0,
            // producing "|||0".
            obj.put("stub", (stub!=null?stub.getLabel():"") + "|||" + (stub!=null?stub.getValue():0));
            obj.put("ptcDesc", ptcDesc);
            obj.put("ptcLogoUrl", ptcLogoUrl);
            obj.put("ptcName", ptcName);
            obj.put("ptcUrl", ptcUrl);
            obj.put("privacyPolicyUrl", privacyPolicyUrl);
            obj.put("termsOfServiceUrl", termsOfServiceUrl);
            return obj;
        }catch (JSONException e){
            return null;
        }
    }

    public static DatabaseReference query(DatabaseReference rootRef, ValueEventListener listener) {
        final DatabaseReference keysRef = rootRef.child(KEY_NODE);
        keysRef.addValueEventListener(listener);
        return keysRef;
    }

    /**
     * Uses a single-value listener, which fires once with the current properties and then detaches
     * itself.
     */
    public static DatabaseReference queryOnce(DatabaseReference rootRef, ValueEventListener listener) {
        final DatabaseReference keysRef = rootRef.child(KEY_NODE);
        keysRef.addListenerForSingleValueEvent(listener);
        return keysRef;
    }

    /**
     * Recomputed from the string on each call; no result is cached.
     */
    public long getStartDate(){
        return TimeUtils.timestampToMillis(startDate);
    }

    public long getEndDate(){
        return TimeUtils.timestampToMillis(endDate);
    }
}
