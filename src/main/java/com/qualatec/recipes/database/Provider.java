/*
 * Serves recipe data through Android's ContentProvider interface by mapping URIs under one
 * authority onto five SQLite tables. Each operation first runs the URI through a shared UriMatcher
 * to get a code, then switches on that code to pick the table. Only query and getType resolve id
 * URIs, with query doing so through getTableById. The write paths are insert, which turns
 * duplicate-key failures into updates, plus update, delete and a transactional bulkInsert, and
 * each write notifies the content resolver on the request URI. The database helper is created in
 * onCreate, and every other method depends on it.
 */
package com.qualatec.recipes.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

/**
 * Content provider over five tables (site, category, recipe, ingredient, instruction) under the
 * authority "com.qualatec.recipes.data". Each table answers a collection path and a "/#" id path,
 * but only query resolves the id form; insert, update and delete throw
 * UnsupportedOperationException for id paths.
 */
public class Provider extends ContentProvider {

    /**
     * Match codes come in collection and id pairs per table. The values mean nothing beyond
     * identity: they only have to differ from each other and from UriMatcher.NO_MATCH (-1),
     * because every method's switch dispatches on them.
     */
    private static final int SITE = 1;
    private static final int SITE_WITH_ID = 10;
    private static final int CATEGORY = 150;
    private static final int CATEGORY_WITH_ID = 151;
    private static final int RECIPE = 100;
    private static final int RECIPE_WITH_ID = 101;
    private static final int INGREDIENT = 200;
    private static final int INGREDIENT_WITH_ID = 201;
    private static final int INSTRUCTION = 300;
    private static final int INSTRUCTION_WITH_ID = 301;

    /**
     * Builds the URI-to-code table used by every method. A URI outside these ten patterns matches
     * NO_MATCH and falls into each switch's default branch.
     */
    static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String AUTHORITY = "com.qualatec.recipes.data";

        // "#" matches only a numeric path segment. So "site/5" gives SITE_WITH_ID, while
        // "site/abc" or "site/5/x" give NO_MATCH and are rejected.
        matcher.addURI(AUTHORITY, "site", SITE);
        matcher.addURI(AUTHORITY, "site/#", SITE_WITH_ID);
        matcher.addURI(AUTHORITY, "category", CATEGORY);
        matcher.addURI(AUTHORITY, "category/#", CATEGORY_WITH_ID);
        matcher.addURI(AUTHORITY, "recipe", RECIPE);
        matcher.addURI(AUTHORITY, "recipe/#", RECIPE_WITH_ID);
        matcher.addURI(AUTHORITY, "ingredient", INGREDIENT);
        matcher.addURI(AUTHORITY, "ingredient/#", INGREDIENT_WITH_ID);
        matcher.addURI(AUTHORITY, "instruction", INSTRUCTION);
        matcher.addURI(AUTHORITY, "instruction/#", INSTRUCTION_WITH_ID);

        return matcher;
    }

    /**
     * Built once when the class is initialised and shared by all instances and methods. Every call
     * only reads it through match.
     */
    private static final UriMatcher uriMatcher = buildUriMatcher();

    /**
     * Assigned in onCreate. Each operation asks it for a readable or writable database at the time
     * of the call rather than keeping one open here.
     */
    private DBOpenHelper dbOpenHelper;

    @Override
    public boolean onCreate() {
        // Only constructs the helper. Returning true reports to the framework that the provider
        // loaded.
        dbOpenHelper = new DBOpenHelper(getContext());
        return true;
    }

    /**
     * Collection URIs pass the caller's projection, selection, arguments and sort order straight
     * to the table. Id URIs ignore selection and selectionArgs and filter on the id in the path
     * instead. Unknown URIs throw before any cursor is created.
     */
    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor retCursor;
        switch (uriMatcher.match(uri)) {
            case SITE:
                retCursor = dbOpenHelper.getReadableDatabase().query("site",
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case RECIPE:
                retCursor = dbOpenHelper.getReadableDatabase().query("recipe",
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case CATEGORY:
                retCursor = dbOpenHelper.getReadableDatabase().query("category",
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case INGREDIENT:
                retCursor = dbOpenHelper.getReadableDatabase().query("ingredient",
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case INSTRUCTION:
                retCursor = dbOpenHelper.getReadableDatabase().query("instruction",
                        projection, selection, selectionArgs, null, null, sortOrder);
                break;
            // All five id codes share one branch, because getTableById repeats the match to choose
            // the table.
            case SITE_WITH_ID:
            case RECIPE_WITH_ID:
            case CATEGORY_WITH_ID:
            case INGREDIENT_WITH_ID:
            case INSTRUCTION_WITH_ID:
                retCursor = getTableById(uri, projection, sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Registers the cursor on the request URI, so the notifyChange calls in insert, update,
        // delete and bulkInsert can tell its observers that the data changed.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        String type;
        final int match = uriMatcher.match(uri);
        switch (match) {
            case SITE:
                type = "vnd.android.cursor.dir/com.qualatec.recipes.data/site";
                break;
            case SITE_WITH_ID:
                type = "vnd.android.cursor.item/com.qualatec.recipes.data/site";
                break;
            case RECIPE:
                type = "vnd.android.cursor.dir/com.qualatec.recipes.data/recipe";
                break;
            case RECIPE_WITH_ID:
                type = "vnd.android.cursor.item/com.qualatec.recipes.data/recipe";
                break;
            case CATEGORY:
                type = "vnd.android.cursor.dir/com.qualatec.recipes.data/category";
                break;
            case CATEGORY_WITH_ID:
                type = "vnd.android.cursor.item/com.qualatec.recipes.data/category";
                break;
            case INGREDIENT:
                type = "vnd.android.cursor.dir/com.qualatec.recipes.data/ingredient";
                break;
            case INGREDIENT_WITH_ID:
                type = "vnd.android.cursor.item/com.qualatec.recipes.data/ingredient";
                break;
            case INSTRUCTION:
                type = "vnd.android.cursor.dir/com.qualatec.recipes.data/instruction";
                break;
            case INSTRUCTION_WITH_ID:
                type = "vnd.android.cursor.item/com.qualatec.recipes.data/instruction";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return type;
    }

    /**
     * Acts as an upsert on the five collection URIs. If a row with the same key already exists,
     * the values are written over it by update and the URI for that id is returned. Id URIs and
     * unknown URIs throw UnsupportedOperationException.
     */
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        Uri insertedUri;

        switch (match) {
            case SITE:
                try {
                    // insertOrThrow is used instead of insert so that a constraint violation
                    // surfaces as SQLiteConstraintException and can be caught below, rather than
                    // being reported only as a -1 row id.
                    long _id = db.insertOrThrow("site", null, contentValues);
                    // A row id of zero or less counts as failure. The SQLException thrown here is
                    // not a constraint exception, so the generic catch below prints it and
                    // rethrows it.
                    if (_id > 0) {
                        insertedUri = Contract.Site.buildSiteUriWithId(_id);
                    } else {
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                    }
                } catch (android.database.sqlite.SQLiteConstraintException exception) {
                    if (exception.getMessage().contains("UNIQUE constraint failed")
                            || exception.getMessage().contains("PRIMARY KEY must be unique")) {
                        // update sends its own change notification when it changes a row, which
                        // covers this path because the return below skips the notifyChange at the
                        // end of insert.
                        update(uri, contentValues, "id=?",
                                new String[]{contentValues.getAsString("id")});
                        return Contract.Site.buildSiteUriWithId(contentValues.getAsLong("id"));
                    } else {
                        // Other constraint failures, such as a NOT NULL violation, propagate from
                        // here. The following catch belongs to the same try, so it does not see
                        // this rethrow and nothing is printed.
                        throw exception;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                break;
            // Same upsert pattern as SITE. Only the table name and the Contract URI builder
            // change.
            case RECIPE:
                try {
                    long _id = db.insertOrThrow("recipe", null, contentValues);
                    if (_id > 0) {
                        insertedUri = Contract.Recipe.buildRecipeUriWithId(_id);
                    } else {
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                    }
                } catch (android.database.sqlite.SQLiteConstraintException exception) {
                    if (exception.getMessage().contains("UNIQUE constraint failed")
                            || exception.getMessage().contains("PRIMARY KEY must be unique")) {
                        update(uri, contentValues, "id=?",
                                new String[]{contentValues.getAsString("id")});
                        return Contract.Recipe.buildRecipeUriWithId(contentValues.getAsLong("id"));
                    } else {
                        throw exception;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                break;
            // Same upsert pattern for the category table.
            case CATEGORY:
                try {
                    long _id = db.insertOrThrow("category", null, contentValues);
                    if (_id > 0) {
                        insertedUri = Contract.Category.buildCategoryUriWithId(_id);
                    } else {
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                    }
                } catch (android.database.sqlite.SQLiteConstraintException exception) {
                    if (exception.getMessage().contains("UNIQUE constraint failed")
                            || exception.getMessage().contains("PRIMARY KEY must be unique")) {
                        update(uri, contentValues, "id=?",
                                new String[]{contentValues.getAsString("id")});
                        return Contract.Category.buildCategoryUriWithId(contentValues.getAsLong("id"));
                    } else {
                        throw exception;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                break;
            // Same upsert pattern for the ingredient table.
            case INGREDIENT:
                try {
                    long _id = db.insertOrThrow("ingredient", null, contentValues);
                    if (_id > 0) {
                        insertedUri = Contract.Ingredient.buildIngredientUriWithId(_id);
                    } else {
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                    }
                } catch (android.database.sqlite.SQLiteConstraintException exception) {
                    if (exception.getMessage().contains("UNIQUE constraint failed")
                            || exception.getMessage().contains("PRIMARY KEY must be unique")) {
                        update(uri, contentValues, "id=?",
                                new String[]{contentValues.getAsString("id")});
                        return Contract.Ingredient.buildIngredientUriWithId(contentValues.getAsLong("id"));
                    } else {
                        throw exception;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                break;
            // Same upsert pattern for the instruction table, using the Contract builder under the
            // name as it is spelled there.
            case INSTRUCTION:
                try {
                    long _id = db.insertOrThrow("instruction", null, contentValues);
                    if (_id > 0) {
                        insertedUri = Contract.Instruction.buildInstructiontUriWithId(_id);
                    } else {
                        throw new android.database.SQLException("Failed to insert row into " + uri);
                    }
                } catch (android.database.sqlite.SQLiteConstraintException exception) {
                    if (exception.getMessage().contains("UNIQUE constraint failed")
                            || exception.getMessage().contains("PRIMARY KEY must be unique")) {
                        update(uri, contentValues, "id=?",
                                new String[]{contentValues.getAsString("id")});
                        return Contract.Instruction.buildInstructiontUriWithId(contentValues.getAsLong("id"));
                    } else {
                        throw exception;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Reached only after a plain successful insert, because the duplicate-key path has already
        // returned. The null checks let insert finish without a notification when no context or
        // resolver is available.
        if (getContext() != null && getContext().getContentResolver() != null) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        int rowsDeleted;
        // A null selection is replaced by "1", which matches every row. This makes a full-table
        // delete report how many rows it removed instead of returning 0.
        if (null == selection) selection = "1";
        switch (match) {
            case SITE:
                rowsDeleted = db.delete("site", selection, selectionArgs);
                break;
            case RECIPE:
                rowsDeleted = db.delete("recipe", selection, selectionArgs);
                break;
            case CATEGORY:
                rowsDeleted = db.delete("category", selection, selectionArgs);
                break;
            case INGREDIENT:
                rowsDeleted = db.delete("ingredient", selection, selectionArgs);
                break;
            case INSTRUCTION:
                rowsDeleted = db.delete("instruction", selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Observers are notified only when something was actually removed, so a delete that
        // matches nothing causes no cursor reloads.
        if (rowsDeleted != 0) {
            Log.d("RecipeDetail", "Deleted :" + rowsDeleted + "::" + uri.toString());
            if (getContext() != null)
                getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Updates every row matching the selection, and every row in the table when selection is null.
     * insert relies on this method for its duplicate-key fallback, passing "id=?" and the id from
     * the values.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        int rowsUpdated;
        switch (match) {
            case SITE:
                rowsUpdated = db.update("site", values, selection, selectionArgs);
                break;
            case RECIPE:
                rowsUpdated = db.update("recipe", values, selection, selectionArgs);
                break;
            case CATEGORY:
                rowsUpdated = db.update("category", values, selection, selectionArgs);
                break;
            case INGREDIENT:
                rowsUpdated = db.update("ingredient", values, selection, selectionArgs);
                break;
            case INSTRUCTION:
                rowsUpdated = db.update("instruction", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // As in delete, observers hear nothing when no row changed. That also means a fallback
        // update from insert that matches no row sends no notification.
        if (rowsUpdated != 0) {
            if (getContext() != null) getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Writes a whole batch in one transaction per call and returns how many rows were written.
     * Rows whose key already exists are replaced rather than rejected, so three values where one
     * replaces an existing row give a count of 3. An empty array commits an empty transaction and
     * returns 0.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        long id;
        int returnCount;
        switch (match) {
            case SITE:
                // The transaction makes the batch all-or-nothing. An exception from any row skips
                // setTransactionSuccessful, so endTransaction in the finally rolls back every row
                // written earlier in the loop.
                db.beginTransaction();
                returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        // CONFLICT_REPLACE removes the existing row that holds a conflicting
                        // unique key and then inserts the new one, so a duplicate id does not fail
                        // the insert.
                        id = db.insertWithOnConflict("site", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        if (id != -1) {
                            // returnCount grows by one per row written, replaced rows included;
                            // a failed insert counts only the rows its update changed.
                            returnCount++;
                        } else {
                            // String.valueOf turns a missing "id" into the text "null" instead of
                            // throwing, so the fallback update still runs with that argument.
                            returnCount += db.update("site", value, "id = ?", new String[]{String.valueOf(value.get("id"))});
                        }
                    }
                    // This must be the last call in the try. Otherwise endTransaction treats the
                    // batch as failed and rolls it back.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Notifies once per batch, after the transaction has ended, even when nothing was
                // written. Unlike update and delete, this does not depend on the count.
                if (getContext() != null)
                    getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Same batch pattern as SITE, applied to the recipe table.
            case RECIPE:
                db.beginTransaction();
                returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        id = db.insertWithOnConflict("recipe", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        if (id != -1) {
                            returnCount++;
                        } else {
                            returnCount += db.update("recipe", value, "id = ?", new String[]{String.valueOf(value.get("id"))});
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null)
                    getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Same batch pattern for the category table.
            case CATEGORY:
                db.beginTransaction();
                returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        id = db.insertWithOnConflict("category", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        if (id != -1) {
                            returnCount++;
                        } else {
                            returnCount += db.update("category", value, "id = ?", new String[]{String.valueOf(value.get("id"))});
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null)
                    getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Same batch pattern for the ingredient table.
            case INGREDIENT:
                db.beginTransaction();
                returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        id = db.insertWithOnConflict("ingredient", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        if (id != -1) {
                            returnCount++;
                        } else {
                            returnCount += db.update("ingredient", value, "id = ?", new String[]{String.valueOf(value.get("id"))});
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null)
                    getContext().getContentResolver().notifyChange(uri, null);
                break;
            // Same batch pattern for the instruction table.
            case INSTRUCTION:
                db.beginTransaction();
                returnCount = 0;
                try {
                    for (ContentValues value : values) {
                        id = db.insertWithOnConflict("instruction", null, value, SQLiteDatabase.CONFLICT_REPLACE);
                        if (id != -1) {
                            returnCount++;
                        } else {
                            returnCount += db.update("instruction", value, "id = ?", new String[]{String.valueOf(value.get("id"))});
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                if (getContext() != null)
                    getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                // Id URIs and unknown URIs go to the framework default, which calls insert once
                // per value. For these URIs that makes the first value throw
                // UnsupportedOperationException.
                returnCount = super.bulkInsert(uri, values);
                break;
        }
        return returnCount;
    }

    /**
     * Returns the rows of one table whose id column equals the numeric last segment of the URI.
     * The selection is fixed to "id=?" and the id is bound as an argument. query, its only caller,
     * gives no caller selection here, while projection and sortOrder still pass through.
     */
    private Cursor getTableById(Uri uri, String[] projection, String sortOrder) {
        Cursor cursor;
        // Each call has its own builder, so a query on another thread can't change its table.
        final SQLiteQueryBuilder tableQueryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case SITE_WITH_ID:
                // The id is read back out of the already-matched URI by the Contract helper for
                // that table and bound as a string argument rather than spliced into the SQL.
                String site_id = Contract.Site.getIdFromSiteUri(uri);
                tableQueryBuilder.setTables("site");
                cursor = tableQueryBuilder.query(dbOpenHelper.getReadableDatabase(),
                        projection, "id=?", new String[]{site_id},
                        null, null, sortOrder);
                break;
            case RECIPE_WITH_ID:
                String recipe_id = Contract.Recipe.getIdFromRecipeUri(uri);
                tableQueryBuilder.setTables("recipe");
                cursor = tableQueryBuilder.query(dbOpenHelper.getReadableDatabase(),
                        projection, "id=?", new String[]{recipe_id},
                        null, null, sortOrder);
                break;
            case CATEGORY_WITH_ID:
                String category_id = Contract.Category.getIdFromCategoryUri(uri);
                tableQueryBuilder.setTables("category");
                cursor = tableQueryBuilder.query(dbOpenHelper.getReadableDatabase(),
                        projection, "id=?", new String[]{category_id},
                        null, null, sortOrder);
                break;
            case INGREDIENT_WITH_ID:
                String ingredient_id = Contract.Ingredient.getIdFromIngredientUri(uri);
                tableQueryBuilder.setTables("ingredient");
                cursor = tableQueryBuilder.query(dbOpenHelper.getReadableDatabase(),
                        projection, "id=?", new String[]{ingredient_id},
                        null, null, sortOrder);
                break;
            case INSTRUCTION_WITH_ID:
                String instruction_id = Contract.Instruction.getIdFromInstructionUri(uri);
                tableQueryBuilder.setTables("instruction");
                cursor = tableQueryBuilder.query(dbOpenHelper.getReadableDatabase(),
                        projection, "id=?", new String[]{instruction_id},
                        null, null, sortOrder);
                break;
            // Only ever reached with one of the five id codes, because query routes nothing else
            // here. The branch exists so that cursor is always assigned.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return cursor;
    }
}
