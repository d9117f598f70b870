/*
 * Shows the splash screen while two things run side by side: a Retrofit request for the site list
 * and a cursor loader over the local site table. When the response arrives, the table is emptied
 * and refilled with the downloaded sites, and observers of the site URI are notified. As soon as
 * the loader delivers a non-empty cursor, the activity opens HomeActivity and finishes. If sites
 * are already stored from an earlier run, the first load can open the home screen before the
 * request returns. A failed request is only logged.
 */
package com.qualatec.recipes;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.qualatec.recipes.api.RecipeApi;
import com.qualatec.recipes.database.Contract;
import com.qualatec.recipes.models.Site;
import com.qualatec.recipes.models.SiteList;

import java.security.AccessController;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, retrofit2.Callback<SiteList> {

    private static final int SITE_LOADER = 1;
    private static final String LOG_TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The request is enqueued before the loader starts, but both results arrive later on the
        // main thread, so this order doesn't decide which one finishes first.
        callApi();

        getSupportLoaderManager().initLoader(SITE_LOADER, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Reads every site row with the four projected columns, with no selection and no sort
        // order.
        return new CursorLoader(this, Contract.Site.CONTENT_URI,
                Contract.Site.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {


        // An empty table keeps the splash screen up until a later load returns rows.
        if (data.getCount() > 0) {

            Intent homeIntent = new Intent(this, HomeActivity.class);
            // REORDER_TO_FRONT brings an existing HomeActivity instance forward instead of
            // stacking a new one.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(homeIntent);
            finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onResponse(Call<SiteList> call, Response<SiteList> response) {

        Log.d(LOG_TAG, "RESPONSE :::" + response.body());

        if (AccessController.getContext() != null) {

            if (response != null && response.body() != null) {

                List<Site> sites = response.body().sites;

                Log.d("sites", sites + "");

                // Clearing first makes the download replace the stored list, drops sites no longer
                // served, and keeps reinserted ids from clashing with existing primary keys.
                getContentResolver().delete(Contract.Site.CONTENT_URI, null, null);

                // Insert all sites
                for (Site site : sites) {

                    ContentValues siteValues = new ContentValues();

                    siteValues.put(Contract.Site.ID, site.getId());
                    siteValues.put(Contract.Site.NAME, site.getName());
                    siteValues.put(Contract.Site.IMAGE, site.getImage());
                    siteValues.put(Contract.Site.URL, site.getUrl());
                    siteValues.put(Contract.Site.CREATED_DATE, site.getCreatedDate());
                    siteValues.put(Contract.Site.UPDATED_DATE, site.getUpdatedDate());

                    // Each site is inserted through the content resolver separately, not as a
                    // batch.
                    getContentResolver().insert(Contract.Site.CONTENT_URI, siteValues);

                }
            }
            // This runs even when the body was null and nothing changed, so observers are asked to
            // requery either way.
            getContentResolver().notifyChange(Contract.Site.CONTENT_URI, null);
        }

    }

    @Override
    public void onFailure(Call<SiteList> call, Throwable t) {
        Log.d(LOG_TAG, "Unable to fetch data : " + t.getMessage());
    }

    private void callApi() {

        // A new Retrofit instance is built on each call, rooted at Constants.BASE_URL, with Gson
        // turning the JSON body into a SiteList.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RecipeApi recipeApi = retrofit.create(RecipeApi.class);

        Call<SiteList> call = recipeApi.getSites();
        call.enqueue(this);
    }
}
