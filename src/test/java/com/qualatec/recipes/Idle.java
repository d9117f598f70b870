package com.qualatec.recipes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.function.BooleanSupplier;

/** Loaders and API calls run on real threads: idle the main looper until their result shows. */
final class Idle {

    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
        }
    }

    /** Lays the list out once shown, tall enough for all its rows, until it shows the given number of rows. */
    static RecyclerView rows(RecyclerView list, int rows) {
        until(() -> {
            // A hidden list may still hold a cursor that its loader has closed
            if (list.getVisibility() != View.VISIBLE) {
                return false;
            }
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            return list.getChildCount() == rows;
        });
        return list;
    }

    /** Idles for a while, for checks that something does not happen. */
    static void forMillis(long millis) {
        long end = System.currentTimeMillis() + millis;
        until(() -> System.currentTimeMillis() > end);
    }
}
