/*
 * Exercises the content provider behind Contract through the application's ContentResolver, as
 * callers use it. recipe builds a full row for an id, name and site; nameOf reads column 1 of
 * PROJECTION from a single-item URI and count counts rows for a selection. The tests check that
 * inserts replace rows with the same id, that update, bulkInsert and delete report row counts, the
 * MIME types per URI, and that unknown or item URIs are refused.
 */
package com.qualatec.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.qualatec.recipes.database.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues recipe(int id, String name, int siteId) {
        ContentValues values = new ContentValues();
        values.put(Contract.Recipe.ID, id);
        values.put(Contract.Recipe.NAME, name);
        values.put(Contract.Recipe.EXCERPT, "excerpt " + id);
        values.put(Contract.Recipe.SITE_ID, siteId);
        values.put(Contract.Recipe.CREATED_DATE, "2026-01-0" + id);
        values.put(Contract.Recipe.UPDATED_DATE, "2026-01-0" + id);
        return values;
    }

    private String nameOf(Uri uri) {
        try (Cursor cursor = resolver.query(uri, Contract.Recipe.PROJECTION, null, null, null)) {
            // An empty cursor gives null rather than an error.
            return cursor.moveToFirst() ? cursor.getString(1) : null;
        }
    }

    private int count(String selection, String... args) {
        try (Cursor cursor = resolver.query(Contract.Recipe.CONTENT_URI, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void cachesRecipesThroughTheResolver() {
        // Insert answers with the new row's item URI.
        assertEquals(Contract.Recipe.buildRecipeUriWithId(1),
                resolver.insert(Contract.Recipe.CONTENT_URI, recipe(1, "Soup", 1)));
        resolver.insert(Contract.Recipe.CONTENT_URI, recipe(2, "Stew", 1));
        // An id that exists updates that row instead of failing
        assertEquals(Contract.Recipe.buildRecipeUriWithId(1),
                resolver.insert(Contract.Recipe.CONTENT_URI, recipe(1, "Pea soup", 1)));
        // Ids 1 and 2 remain, the first now renamed.
        assertEquals(2, count(null));
        assertEquals("Pea soup", nameOf(Contract.Recipe.buildRecipeUriWithId(1)));

        ContentValues rename = new ContentValues();
        rename.put(Contract.Recipe.NAME, "Beef stew");
        // Only the row matched by id=2 changes.
        assertEquals(1, resolver.update(Contract.Recipe.CONTENT_URI, rename, "id=?", new String[]{"2"}));
        assertEquals("Beef stew", nameOf(Contract.Recipe.buildRecipeUriWithId(2)));

        // All three rows count, including id 2, which replaces the renamed row.
        assertEquals(3, resolver.bulkInsert(Contract.Recipe.CONTENT_URI,
                new ContentValues[]{recipe(2, "Stew", 1), recipe(3, "Pie", 2), recipe(4, "Tart", 2)}));
        // Ids 3 and 4 belong to site 2.
        assertEquals(2, count("siteId=?", "2"));
        assertEquals("Stew", nameOf(Contract.Recipe.buildRecipeUriWithId(2)));

        // Site 1 holds ids 1 and 2; the null selection then removes ids 3 and 4.
        assertEquals(2, resolver.delete(Contract.Recipe.CONTENT_URI, "siteId=?", new String[]{"1"}));
        assertEquals(2, resolver.delete(Contract.Recipe.CONTENT_URI, null, null));
        assertEquals(0, count(null));
    }

    @Test
    public void typesAndUnknownUris() {
        // The directory URI and an item URI get different types.
        assertEquals(Contract.Category.CONTENT_TYPE, resolver.getType(Contract.Category.CONTENT_URI));
        assertEquals(Contract.Category.CONTENT_ITEM_TYPE,
                resolver.getType(Contract.Category.buildCategoryUriWithId(5)));
        assertNotNull(resolver.getType(Contract.Site.CONTENT_URI));

        // A path the provider does not match, here menu, makes query throw.
        Uri unknown = Contract.BASE_CONTENT_URI.buildUpon().appendPath("menu").build();
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.query(unknown, null, null, null, null));
        // Insert on an item URI is refused as well; inserts go to the directory URI.
        assertThrows(UnsupportedOperationException.class,
                () -> resolver.insert(Contract.Recipe.buildRecipeUriWithId(1), recipe(1, "Soup", 1)));
    }
}
