/*
 * Checks the splash screen against the recipes API stub. When the API answers, the sites are
 * written to the content provider and HomeActivity is started. When it cannot be reached, nothing
 * is stored and the splash stays open. The sites helper reads the stored sites ordered by id.
 */
package com.qualatec.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.qualatec.recipes.database.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import recipesapi.RecipeApiStub;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Cursor sites(SplashActivity activity) {
        return activity.getContentResolver().query(Contract.Site.CONTENT_URI, Contract.Site.PROJECTION,
                null, null, Contract.Site.ID);
    }

    @Test
    public void storesTheSitesThenStartsHome() throws Exception {
        RecipeApiStub.start();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array lets the lambda keep the intent it polls, since captured locals must
        // be effectively final.
        Intent[] started = new Intent[1];
        Idle.until(() -> (started[0] = shadow.getNextStartedActivity()) != null);

        assertEquals(HomeActivity.class.getName(), started[0].getComponent().getClassName());
        try (Cursor cursor = sites(activity)) {
            // With PROJECTION's order, column 0 is the name and column 1 the id. Sorted by id, the
            // first row is Home Kitchen with id 1 and the last is Baking Corner.
            assertEquals(3, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("Home Kitchen", cursor.getString(0));
            assertEquals(1, cursor.getInt(1));
            cursor.moveToLast();
            assertEquals("Baking Corner", cursor.getString(0));
        }
    }

    @Test
    public void staysWhenTheApiIsUnreachable() throws Exception {
        RecipeApiStub.start();
        // Starting then stopping leaves recipes.baseUrl pointing at the stub's port with no server
        // listening there.
        RecipeApiStub.stop();
        try {
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // No event marks the end of a failed load, so the test waits a fixed 1500 ms through
            // Idle.forMillis before checking that nothing happened.
            Idle.forMillis(1500);

            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
            try (Cursor cursor = sites(activity)) {
                assertEquals(0, cursor.getCount());
            }
        } finally {
            // Restarting in finally reopens the stub on the same port, so later tests using the
            // address already set still reach it.
            RecipeApiStub.start();
        }
    }
}
