/*
 * Sets up app-wide state when the process starts: a static context, a default font for views
 * inflated through Calligraphy, and the same font as a Typeface for code that applies it directly.
 * Static helpers then use that context to store integer version codes in private
 * SharedPreferences, keyed by model name and id, and to check network connectivity.
 */
package com.qualatec.recipes;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class RecipesApp extends Application {

    private static Context context;
    static Typeface appTypeFace;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before any saveKey or getKey call, since both read this static context and
        // would throw while it is still null.
        setContext(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Bariol.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // Loaded from the same asset as the Calligraphy default, so text styled in code matches
        // inflated text.
        appTypeFace = Typeface.createFromAsset(getAssets(), "fonts/Bariol.ttf");
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        RecipesApp.context = context;
    }

    /**
     * Stores the value under "<modelName>_<id>"; for example saveKey("recipe", "12", 3) writes key
     * "recipe_12" with value 3, replacing any earlier value.
     */
    public static void saveKey(String modelName, String id, int versionCode) {

        SharedPreferences sharedPref = getContext().getSharedPreferences(
                getContext().getString(R.string.recipes_app_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        //noinspection ResourceType
        editor.putInt(modelName + "_" + id, versionCode);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getKey already sees the new value.
        editor.apply();

    }

    public static int getKey(String modelName, String id) {

        SharedPreferences sharedPref = getContext().getSharedPreferences(
                getContext().getString(R.string.recipes_app_preferences), Context.MODE_PRIVATE);
        // Returns 0 when the key was never saved, so callers can't tell an unsaved key from a
        // stored 0.
        return sharedPref.getInt(modelName + "_" + id, 0);

    }

    public static Typeface getAppTypeFace() {
        return appTypeFace;
    }

    /**
     * @return true if there is any sort of connection,
     * false if there is no connectivity or any exception occurs
     */
    public static boolean isConnected(Context context) {

        try {
            ConnectivityManager conMgr = null;
            if (context != null) {
                conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            }
            // All three checks on the active network must pass for true; a null context or a
            // missing service also gives false.
            if (conMgr == null ||
                    conMgr.getActiveNetworkInfo() == null ||
                    !conMgr.getActiveNetworkInfo().isAvailable() ||
                    !conMgr.getActiveNetworkInfo().isConnected()) {

                return false;
            }
            return true;
        } catch (Exception ignored) {
        }
        return false;
    }


}
