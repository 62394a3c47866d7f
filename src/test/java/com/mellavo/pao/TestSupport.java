package com.mellavo.pao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Lets the app's work settle in a Robolectric test: the database stand-in and AsyncTask results
 * arrive on the main looper, AsyncTask work runs on real background threads.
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

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
