/*
 * Checks that both SheetsUtil list-feed URLs are built from the pao.sheets.url system property
 * plus the sheet key and worksheet number. It also checks that the event-code query drops double
 * quotes and is URL-encoded.
 */
package com.mellavo.pao.util;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SheetsUtil's feed URLs and event-code query. */
@RunWith(RobolectricTestRunner.class)
public class SheetsUtilTest {

    /** Both feed URLs start from the pao.sheets.url setting; the event-code query drops quotes and is encoded. */
    @Test
    public void urlsFollowTheSettingAndTheQueryIsSafe() {
        // setProperty returns the previous value. The finally block restores it, or clears the
        // property when there was none, so later tests see the setting unchanged.
        String old = System.setProperty("pao.sheets.url", "http://localhost:8080/");
        try {
            assertEquals("http://localhost:8080/feeds/list/KEY/2/public/values?alt=json",
                    SheetsUtil.getSpreadSheetListURL("KEY", 2));
            assertEquals("http://localhost:8080/feeds/list/KEY/1/public/values?alt=json",
                    SheetsUtil.getSpreadSheetListURLForProfile("KEY", 1));
        } finally {
            if (old == null) {
                System.clearProperty("pao.sheets.url");
            } else {
                System.setProperty("pao.sheets.url", old);
            }
        }

        String query = SheetsUtil.getEventCodeQuery("LCC\"2019");
        assertEquals("SELECT A, B, C, D WHERE C=\"LCC2019\"", Uri.decode(query));
        // Decoding alone would also pass an unencoded query, so the raw text is checked for spaces
        // too.
        assertEquals(-1, query.indexOf(' '));
    }
}
