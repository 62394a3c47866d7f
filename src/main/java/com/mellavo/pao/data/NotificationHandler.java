/*
 * Downloads a notification sheet as JSON and mirrors its entries into the local Realm store.
 * syncData fetches and parses the text, then deserialize reads the sheet's updated time and checks
 * whether any stored notification already carries it. If none does, old rows are pruned and new
 * entries added; if the sheet has no entries, every stored notification is deleted. The Realm
 * opened in the constructor is the only shared state, so needsUpdate must be called before
 * syncData.
 */
package com.mellavo.pao.data;

import android.text.TextUtils;

import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.pao.data.model.Notification;
import com.mellavo.pao.util.AppUtils;
import com.mellavo.pao.util.SheetsUtil;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler {
    private static final String KEY_ENTRY = "entry";
    private static final String KEY_ID = "gsx$id";
    private static final String KEY_MESSAGE = "gsx$message";
    private static final String KEY_TIMEPOSTED = "gsx$timestamp";
    private static final String KEY_EXTRA_LINK = "gsx$link";
    /**
     * Realm instances are bound to the thread that opened them, so a handler must be built and
     * used on one thread.
     */
    private Realm realm;

    NotificationHandler() {
        realm = Realm.getDefaultInstance();
    }

    /**
     * Does one import. syncData closes the Realm instance afterwards, so a handler supports a
     * single sync.
     */
    private void deserialize(JSONObject object) throws JSONException, IllegalStateException{
        // Every notification imported from one sheet gets this value, so it acts as a version
        // stamp for the whole sheet.
        long timeUpdated = TimeUtils.timestampToMillis(EESYJsonParser.toString(object, "updated"));

        long dataLength = realm.where(Notification.class).findAll().size();

        RealmQuery<Notification> query = realm.where(Notification.class);
        query.equalTo("timeupdated", timeUpdated);
        long existingCount = query.count();

        // Example: the sheet says updated at T and a stored row already has timeupdated T, so
        // existingCount is 1 and nothing is imported; a newer time T' gives 0 and the sheet is
        // merged in.
        boolean hasNotice = existingCount >= 1;

        boolean isSheetEmpty = isEmpty(object);
        if(!hasNotice && !isSheetEmpty) {
            final JSONArray entryList = EESYJsonParser.toJsonArray(object, KEY_ENTRY);
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // delete notifications older than 3 months
                    long cutoffDate = System.currentTimeMillis() - 7889238000L;
                    // Pruning runs in the same transaction as the inserts, so both commit
                    // together.
                    RealmResults<Notification> results = realm.where(Notification.class)
                            .lessThan("timeposted", cutoffDate)
                            .findAll();
                    if(!results.isEmpty())
                        results.deleteAllFromRealm();

                    // loop through data from sheets and append new notifications
                    for(int i = 0; i < entryList.length(); i++){
                        // Errors are caught per entry, so a bad row is logged and skipped while
                        // the rest of the loop runs and the transaction still commits.
                        try {
                            JSONObject item = entryList.getJSONObject(i);

                            long id = EESYJsonParser.toLong(item, KEY_ID);
                            String message = EESYJsonParser.toString(item, KEY_MESSAGE);
                            String stamp = EESYJsonParser.toString(item, KEY_TIMEPOSTED);
                            long timePosted = TimeUtils.timestampToMillis(stamp);
                            // Rows whose id is -1, whose message is empty or whose time is 0 are
                            // dropped before any lookup.
                            if(id == -1 || TextUtils.isEmpty(message) || timePosted == 0)
                                continue;

                            Notification notice = realm.where(Notification.class)
                                    .equalTo("id", id)
                                    .findFirst();
                            // An id that is already stored is never overwritten, so later edits to
                            // that row in the sheet do not reach the store; each new entry must
                            // also pass AppUtils.isNoticeReceivedValid.
                            if(AppUtils.isNoticeReceivedValid(timePosted, message) && notice == null) {
                                Notification object = realm.createObject(Notification.class);
                                object.setUnread(true);

                                String extraLink = EESYJsonParser.toString(item, KEY_EXTRA_LINK);
                                // New rows start unread and carry the sheet-wide timeUpdated that
                                // the existingCount check matches on later syncs.
                                object.setNoticeInfo(id, timeUpdated, timePosted, message, extraLink);
                            }
                        }
                        catch (Exception e) {
                            PrintException.print(NotificationHandler.class.getSimpleName(), e);
                        }
                    }
                }
            });
        }
        else{
            // if data length is > than 0 and data from sheets is currently empty, then delete all data
            if(dataLength > 0
                    && isSheetEmpty){
                // Reached only when the sheet is empty and rows exist; a non-empty sheet that was
                // already imported changes nothing.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.where(Notification.class).findAll().deleteAllFromRealm();
                    }
                });
            }
        }
    }

    /**
     * Returns true only if download, parse and import all finish. Only the listed exceptions are
     * caught; any other exception propagates to the caller. The Realm instance is closed on every
     * path.
     */
    public boolean syncData(String link){
        try{
            String response = SheetsUtil.getDataFromGoogleSheets(link);
            JSONObject obj = new JSONObject(response);

            deserialize(obj);
            return true;
        }
        catch (JSONException | IllegalStateException | StringIndexOutOfBoundsException | IOException e){
            e.printStackTrace();
        }
        finally {
            realm.close();
        }

        return false;
    }

    /**
     * A missing entry key, a null array and a zero-length array all count as empty; deserialize
     * uses this both to skip the import and to wipe stored notifications.
     */
    public boolean isEmpty(JSONObject object) throws JSONException{
        if(!object.has(KEY_ENTRY))
            return true;

        JSONArray entryList = EESYJsonParser.toJsonArray(object, KEY_ENTRY);
        return entryList == null || entryList.length() == 0;
    }

    /**
     * True when no stored row of class c has updateTimestamp equal to timeUpdated; c must have
     * that field, which BaseModel names COL_UPDATE_TIMESTAMP.
     */
    public boolean needsUpdate(long timeUpdated, Class c) {
        RealmQuery query = realm.where(c);
        query.equalTo("updateTimestamp", timeUpdated);
        long existingCount = query.count();

        return existingCount < 1;
    }
}
