package com.mellavo.pao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.function.BooleanSupplier;
import java.util.function.Function;

/**
 * Lets the app's work settle in a Robolectric test: the database stand-in and AsyncTask results
 * arrive on the main looper, AsyncTask work runs on real background threads. Also reads the
 * content and the screen.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds, giving background threads time; fails after
     * ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            pause(10);
        }
    }

    /**
     * Runs the main looper for a while, so that work already started (tasks, listeners) finishes.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            pause(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first value a query delivers (the query adds the listener it is given). */
    public static DataSnapshot read(Function<ValueEventListener, DatabaseReference> query) {
        DataSnapshot[] result = new DataSnapshot[1];
        query.apply(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (result[0] == null) {
                    result[0] = snapshot;
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /** The value stored at a path of the content. */
    public static Object read(String path) {
        DatabaseReference node = MainApp.getContentDatabaseReference().child(path);
        return read(listener -> {
            node.addListenerForSingleValueEvent(listener);
            return node;
        }).getValue();
    }

    /** Lays the view's whole screen out at the display's size, so that its lists bind their rows. */
    public static void layout(View view) {
        View top = view.getRootView();
        int width = top.getResources().getDisplayMetrics().widthPixels;
        int height = top.getResources().getDisplayMetrics().heightPixels;
        top.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, width, height);
    }

    /** The texts of the shown TextViews under the view, one a line, in the order of the view tree. */
    public static String texts(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return text.length() > 0 ? text + "\n" : "";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
