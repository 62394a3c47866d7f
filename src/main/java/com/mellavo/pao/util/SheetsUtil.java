/*
 * Builds list-feed URLs for Google Sheets, fetches a feed and cuts its JSON down to an inner
 * object, and builds the percent-encoded query text that selects an event row by its code. The
 * public constants name row fields of the feed and form entry fields for use by other code.
 * ColEvent maps event fields to the column letters the query uses.
 */
package com.mellavo.pao.util;

import android.net.Uri;
import android.text.TextUtils;

import com.mellavo.eesylib.util.HttpHelper;

import java.io.IOException;

public class SheetsUtil {

    // The default base; each call reads the setting pao.sheets.url, so a run can point it elsewhere.
    private static final String SHEETS_URL = "https://spreadsheets.google.com/";
    /**
     * Path parts joined around the spreadsheet key and sheet number; alt=json asks the feed for
     * JSON output.
     */
    private static final String SHEETS_LIST = "feeds/list/";
    private static final String SHEETS_OUTPUT = "public/values?alt=json";




    /**
     * Names of row fields in the list-feed JSON, where each column header appears with the gsx$
     * prefix.
     */
    public static final String SESSION_TOPIC = "gsx$session";
    public static final String SESSION_ID = "gsx$id";
    public static final String SESSION_START = "gsx$start";
    public static final String SESSION_END = "gsx$end";
    public static final String SESSION_TYPE = "gsx$sessiontype";
    public static final String SESSION_FORM_URL = "gsx$formurl";



    public static final String SHEETS_ATTENDEE = "Attendee";

    public static final String KEY_UPDATED = "updated";



    public static final String KEY_SESSION_POSITION = "entry.587421463";
    public static final String KEY_SESSION_COMPANY = "entry.867512325";
    public static final String KEY_SESSION_NAME = "entry.2049471890";
    public static final String KEY_SESSION_EMAIL = "entry.1005469247";
    public static final String KEY_SESSION_CONTACTNO = "entry.684609204";
    public static final String KEY_SESSION_SCANNER = "entry.1558309959";
    public static final String KEY_SESSION_POINTS = "entry.1845203866";


    public static final String KEY_MY_SCHEDULE_CONTACT = "entry.221970273";
    public static final String KEY_MY_SCHEDULE_STATUS = "entry.1446247414";
    public static final String KEY_MY_SCHEDULE_EMAIL = "entry.1711679953";
    public static final String KEY_MY_SCHEDULE_TOPIC = "entry.148440129";
    public static final String KEY_MY_SCHEDULE_NAME = "entry.1126521831";


    public static final String KEY_QA_TOPIC = "entry.1387871073";
    public static final String KEY_QA_QUESTION = "entry.1378746368";
    public static final String KEY_QA_EMAIL = "entry.760228861";
    public static final String KEY_QA_ASKED_BY = "entry.1487780795";


    public static final String KEY_RATE_SPKR_NAME = "entry.1452367274";
    public static final String KEY_RATE_SPKR_ROLE = "entry.1125095116";
    public static final String KEY_RATE_SPKR_RATING = "entry.1846387892";
    public static final String KEY_RATE_SPKR_COMMENT = "entry.109590058";
    public static final String KEY_RATE_SPKR_EMAIL = "entry.1590564121";
    public static final String KEY_RATE_SPKR_CONTACT = "entry.1227988492";
    public static final String KEY_RATE_SPKR_RATED_BY = "entry.600560518";


    public static final String KEY_RATE_SESS_RATING = "entry.1783465649";
    public static final String KEY_RATE_SESS_TOPIC = "entry.299033276";
    public static final String KEY_RATE_SESS_COMMENT = "entry.1282223415";
    public static final String KEY_RATE_SESS_CONTACT = "entry.2079023021";
    public static final String KEY_RATE_SESS_EMAIL = "entry.1353856932";
    public static final String KEY_RATE_SESS_RATED_BY = "entry.785119285";


    public static final String KEY_MATERIAL_ATTENDEE = "entry.1075188897";
    public static final String KEY_MATERIAL_COMPANY = "entry.1687204019";
    public static final String KEY_MATERIAL_CONTACT = "entry.1970876473";
    public static final String KEY_MATERIAL_TITLE = "entry.206690986";
    public static final String KEY_MATERIAL_EMAIL = "entry.1155320870";

    /**
     * Joins base, list path, key, sheet number and output. Example: key abc and sheet 2, with no
     * override, give the default base followed by feeds/list/abc/2/public/values?alt=json.
     */
    public static String getSpreadSheetListURL(String spreadSheetKey, int sheetOrder){
        return System.getProperty("pao.sheets.url", SHEETS_URL) + SHEETS_LIST + spreadSheetKey + "/" + sheetOrder + "/" + SHEETS_OUTPUT;
    }

    /**
     * Builds exactly the same string as getSpreadSheetListURL for the same arguments.
     */
    public static String getSpreadSheetListURLForProfile(String spreadSheetKey, int sheetOrder){
        return System.getProperty("pao.sheets.url", SHEETS_URL) + SHEETS_LIST + spreadSheetKey + "/" + sheetOrder + "/" + SHEETS_OUTPUT;
    }

    /**
     * Fetches the URL through HttpHelper and trims the body. An IOException from the fetch
     * propagates, and a body without a second opening brace raises StringIndexOutOfBoundsException
     * from the trim.
     */
    public static String getDataFromGoogleSheets(String url)
            throws StringIndexOutOfBoundsException, IOException {
        return trimGoogleSheetResponse(HttpHelper.getData(url));
    }


    /** Cuts the response from the second opening brace up to the last closing brace. **/
    private static String trimGoogleSheetResponse(String result)
            throws StringIndexOutOfBoundsException {
        if (!TextUtils.isEmpty(result)) {

            // Example: {"a":{"b":1}} gives first 0, second 5 and last closing brace 12, so
            // substring(5, 12) returns {"b":1}, the inner object with its own closing brace. A
            // null or empty body is returned unchanged.
            int firstIndex = result.indexOf("{");
            int secondIndex = result.indexOf("{", firstIndex + 1);

            result = result.substring(secondIndex, result.lastIndexOf("}"));
        }

        return result;
    }

    /**
     * Builds SELECT A, B, C, D WHERE C="code" and percent-encodes it with Uri.encode for use in a
     * URL. Example: code ab"1 becomes ab1, so the query ends WHERE C="ab1" before encoding. A null
     * code puts the text null between the quotes.
     */
    public static String getEventCodeQuery(String eventCode){

        final String SELECT = "SELECT A, B, C, D";
        final String CODE = ColEvent.CODE.col();
        final String WHERE = SELECT +  " WHERE " + CODE + "=";
        final String DOUBLE_QUOTE = "\"";
        // quotes are stripped so the code cannot end the string literal in the query
        String safeCode = eventCode == null ? null : eventCode.replace(DOUBLE_QUOTE, "");
        String query = WHERE + DOUBLE_QUOTE + safeCode +DOUBLE_QUOTE;

        return Uri.encode(query);
    }

    /**
     * Maps each event field to its sheet column letter. getEventCodeQuery takes CODE from here for
     * its WHERE clause, while its SELECT lists the letters A to D directly.
     */
    public enum ColEvent {
        ID ("A"),
        NAME ("B"),
        CODE ("C"),
        URL ("D");

        private String column;

        ColEvent(String column) {
            this.column = column;
        }

        public String col(){
            return this.column;
        }
    }
}
