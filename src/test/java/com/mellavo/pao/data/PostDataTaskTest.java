package com.mellavo.pao.data;

import static org.junit.Assert.assertEquals;

import com.mellavo.pao.TestSupport;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * PostDataTask, which the bookmark, rating and check-in forms post through. SyncReceiver
 * relays the sync result to the notification list (NotificationTest).
 */
@RunWith(RobolectricTestRunner.class)
public class PostDataTaskTest {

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
