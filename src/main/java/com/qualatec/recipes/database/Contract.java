package com.qualatec.recipes.database;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class Contract {

    /**
     * Must match the authority the content provider is registered under, or resolver calls on
     * these URIs find no provider.
     */
    public static final String CONTENT_AUTHORITY = "com.qualatec.recipes.data";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_SITE = "site";
    public static final String PATH_RECIPE = "recipe";
    public static final String PATH_INGREDIENT = "ingredient";
    public static final String PATH_CATEGORY = "category";
    public static final String PATH_INSTRUCTION = "instruction";

    /**
     * Although it implements BaseColumns, the table keys on the column "id", not on the inherited
     * _ID.
     */
    public static final class Site implements BaseColumns {

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_SITE).build();

        /**
         * The dir type describes a URI that returns many rows; the item type describes a URI for
         * one row with an id appended.
         */
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_SITE;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_SITE;

        public static final String ID = "id";

        public static final String NAME = "name";
        public static final String URL = "url";
        public static final String IMAGE = "image";
        public static final String CREATED_DATE = "createdDate";
        public static final String UPDATED_DATE = "updatedDate";

        /**
         * This order fixes cursor indexes for callers: NAME is index 0 and ID index 1, unlike the
         * other tables, where ID comes first. The two date columns are stored but not projected.
         */
        public static final String[] PROJECTION = {NAME, ID, IMAGE, URL};

        public static Uri buildSiteUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static String getIdFromSiteUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static final class Recipe implements BaseColumns {

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_RECIPE).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_RECIPE;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_RECIPE;

        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String EXCERPT = "excerpt";
        public static final String IMAGE = "image";
        public static final String SITE_ID = "siteId";
        public static final String CREATED_DATE = "createdDate";
        public static final String UPDATED_DATE = "updatedDate";
        /**
         * The SITE_ID column links each recipe to the site row whose id it holds.
         */
        public static final String[] PROJECTION = {ID, NAME, EXCERPT, IMAGE, SITE_ID};

        public static Uri buildRecipeUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static String getIdFromRecipeUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static final class Ingredient implements BaseColumns {

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_INGREDIENT).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_INGREDIENT;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_INGREDIENT;

        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String QUANTITY = "quantity";
        public static final String RECIPE_ID = "recipeId";
        public static final String CATEGORY_ID = "categoryId";
        public static final String CREATED_DATE = "createdDate";
        public static final String UPDATED_DATE = "updatedDate";
        /**
         * Each ingredient row links to both a recipe and a category, through RECIPE_ID and
         * CATEGORY_ID.
         */
        public static final String[] PROJECTION = {ID, NAME, QUANTITY, RECIPE_ID, CATEGORY_ID};

        public static Uri buildIngredientUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static String getIdFromIngredientUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }

    public static final class Instruction implements BaseColumns {

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_INSTRUCTION).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_INSTRUCTION;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_INSTRUCTION;

        public static final String ID = "id";
        public static final String INSTRUCTION = "instruction";
        public static final String SEQUENCE = "sequence";
        public static final String IMAGE = "image";
        public static final String RECIPE_ID = "recipeId";
        public static final String CATEGORY_ID = "categoryId";
        public static final String CREATED_DATE = "createdDate";
        public static final String UPDATED_DATE = "updatedDate";
        /**
         * This projection includes CATEGORY_ID but not RECIPE_ID, and lists SEQUENCE before
         * INSTRUCTION, so index 1 holds the step number.
         */
        public static final String[] PROJECTION = {ID, SEQUENCE, INSTRUCTION, IMAGE, CATEGORY_ID};

        public static Uri buildInstructiontUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static String getIdFromInstructionUri(Uri uri) {
            // Reads the id the same way as the other helpers, as the segment after "instruction".
            return uri.getPathSegments().get(1);
        }

    }

    /**
     * Category has no created or updated columns, unlike the other four tables.
     */
    public static final class Category implements BaseColumns {

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_CATEGORY).build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/" + CONTENT_AUTHORITY + "/" + PATH_CATEGORY;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/" + CONTENT_AUTHORITY + "/" + PATH_CATEGORY;

        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String RECIPE_ID = "recipeId";
        public static final String[] PROJECTION = {ID, NAME, RECIPE_ID};

        public static Uri buildCategoryUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static String getIdFromCategoryUri(Uri uri) {
            return uri.getPathSegments().get(1);
        }

    }


}
