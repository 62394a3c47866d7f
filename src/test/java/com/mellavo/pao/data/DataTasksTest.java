package com.mellavo.pao.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.mellavo.pao.TestSupport;

import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTasksTest {

    /** PostDataTask posts the form body: a 2xx is success; an error status, no server or an empty body fail. */
    @Test
    public void postDataTaskReportsTheOutcome() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(200));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.start();
        String url = server.url("/form").toString();

        assertEquals("success", post(url, "entry.1=a%20b"));
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("entry.1=a%20b", request.getBody().readUtf8());
        assertEquals("failure", post(url, "entry.1=c"));
        assertEquals("failure", post(url, ""));
        assertEquals(2, server.getRequestCount());
        server.shutdown();
        assertEquals("failure", post(url, "entry.1=d"));
    }

    /** SyncService's result (a sync of the demo feed) reaches the callback; a broadcast without one does not. */
    @Test
    public void syncReceiverRelaysTheSyncResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File feed = new File(new File(System.getProperty("pao.database")).getParentFile(),
                "feeds/list/demo-notifications/1/public/values");
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new String(Files.readAllBytes(feed.toPath()), "UTF-8")));
        server.start();
        String old = System.setProperty("pao.sheets.url", server.url("/").toString());
        try {
            Boolean[] result = new Boolean[1];
            app.registerReceiver(new SyncReceiver(done -> result[0] = done), new IntentFilter(SyncService.FILTER_ACTION));
            app.sendBroadcast(new Intent(SyncService.FILTER_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(result[0]);

            SyncService.syncNotifications(app, "demo-notifications");
            Robolectric.buildService(SyncService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            TestSupport.waitFor(() -> result[0] != null);
            assertTrue(result[0]);
            assertEquals("/feeds/list/demo-notifications/1/public/values?alt=json", server.takeRequest().getPath());
        } finally {
            if (old == null) {
                System.clearProperty("pao.sheets.url");
            } else {
                System.setProperty("pao.sheets.url", old);
            }
            server.shutdown();
        }
    }

    private static String post(String url, String body) {
        String[] outcome = new String[1];
        new PostDataTask(new DataTaskCallback() {
            @Override
            public void onSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onFailure() {
                outcome[0] = "failure";
            }
        }).execute(url, body);
        TestSupport.waitFor(() -> outcome[0] != null);
        return outcome[0];
    }
}
