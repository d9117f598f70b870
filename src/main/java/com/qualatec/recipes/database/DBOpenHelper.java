/*
 * Creates and versions the local SQLite database recipe.db, which holds the five tables whose
 * names and columns come from Contract. onCreate builds all tables on first open. When the stored
 * version is lower than DATABASE_VERSION, onUpgrade drops every table and calls onCreate, so an
 * upgrade discards all stored rows instead of migrating them.
 */
package com.qualatec.recipes.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "recipe.db";
    /**
     * Raising this number makes the next open of an existing database run onUpgrade, which wipes
     * every table.
     */
    private static final int DATABASE_VERSION = 7;

    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // The id column is the primary key, so inserting a row whose id is already present is
        // rejected; SplashActivity deletes before refilling for this reason. Both date columns are
        // NOT NULL, so a row without them is rejected too.
        final String SQL_CREATE_SITE_TABLE = "CREATE TABLE " + Contract.PATH_SITE + " (" +
                Contract.Site.ID + " INTEGER UNIQUE PRIMARY KEY, " +
                Contract.Site.NAME + " TEXT NOT NULL, " +
                Contract.Site.URL + " TEXT NOT NULL, " +
                Contract.Site.IMAGE + " TEXT, " +
                Contract.Site.CREATED_DATE + " DATE NOT NULL, " +
                Contract.Site.UPDATED_DATE + " DATE NOT NULL " +
                " );";

        // Category rows carry only a name and a recipe id, with no date columns.
        final String SQL_CREATE_CATEGORY_TABLE = "CREATE TABLE " + Contract.PATH_CATEGORY + " (" +
                Contract.Category.ID + " INTEGER UNIQUE PRIMARY KEY, " +
                Contract.Category.NAME + " TEXT NOT NULL, " +
                Contract.Category.RECIPE_ID + " INTEGER NOT NULL " +
                " );";

        final String SQL_CREATE_RECIPE_TABLE = "CREATE TABLE " + Contract.PATH_RECIPE + " (" +
                Contract.Recipe.ID + " INTEGER UNIQUE PRIMARY KEY, " +
                Contract.Recipe.NAME + " TEXT NOT NULL, " +
                Contract.Recipe.EXCERPT + " TEXT NOT NULL, " +
                Contract.Recipe.IMAGE + " TEXT, " +
                Contract.Recipe.SITE_ID + " INTEGER NOT NULL, " +
                Contract.Recipe.CREATED_DATE + " DATE NOT NULL, " +
                Contract.Recipe.UPDATED_DATE + " DATE NOT NULL " +
                " );";

        final String SQL_CREATE_INGREDIENT_TABLE = "CREATE TABLE " + Contract.PATH_INGREDIENT + " (" +
                Contract.Ingredient.ID + " INTEGER UNIQUE PRIMARY KEY, " +
                Contract.Ingredient.NAME + " TEXT NOT NULL, " +
                Contract.Ingredient.QUANTITY + " TEXT NOT NULL, " +
                Contract.Ingredient.RECIPE_ID + " INTEGER NOT NULL, " +
                Contract.Ingredient.CREATED_DATE + " DATE NOT NULL, " +
                Contract.Ingredient.UPDATED_DATE + " DATE NOT NULL, " +
                Contract.Ingredient.CATEGORY_ID + " INTEGER NOT NULL " +
                " );";

        // Instructions keep their order in SEQUENCE, and IMAGE is the only column that accepts
        // null.
        final String SQL_CREATE_INSTRUCTION_TABLE = "CREATE TABLE " + Contract.PATH_INSTRUCTION + " (" +
                Contract.Instruction.ID + " INTEGER UNIQUE PRIMARY KEY, " +
                Contract.Instruction.IMAGE + " TEXT, " +
                Contract.Instruction.INSTRUCTION + " TEXT NOT NULL, " +
                Contract.Instruction.SEQUENCE + " INTEGER NOT NULL, " +
                Contract.Instruction.RECIPE_ID + " INTEGER NOT NULL, " +
                Contract.Instruction.CREATED_DATE + " DATE NOT NULL, " +
                Contract.Instruction.UPDATED_DATE + " DATE NOT NULL, " +
                Contract.Instruction.CATEGORY_ID + " INTEGER NOT NULL " +
                " );";

        // No table references another through a foreign key, so the order of these statements has
        // no effect on success.
        sqLiteDatabase.execSQL(SQL_CREATE_SITE_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_CATEGORY_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_RECIPE_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_INGREDIENT_TABLE);
        sqLiteDatabase.execSQL(SQL_CREATE_INSTRUCTION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        // IF EXISTS keeps each drop from failing when a table is absent, including the second drop
        // of the site table below.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Contract.PATH_SITE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Contract.PATH_RECIPE);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Contract.PATH_CATEGORY);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Contract.PATH_INGREDIENT);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Contract.PATH_INSTRUCTION);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + Contract.PATH_SITE);

        // Recreates the schema empty, and no rows are copied over from the dropped tables.
        onCreate(sqLiteDatabase);
    }
}
