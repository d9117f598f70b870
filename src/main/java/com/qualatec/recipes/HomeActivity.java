/*
 * Shows the cached sites as pager pages: a CursorLoader queries Contract.Site.CONTENT_URI, and
 * each delivered cursor goes to SitePagerAdapter, which turns row n into page n. The adapter reads
 * the page title from column 0 and passes column 1, the site id, to
 * RecipeListFragment.newInstance. getItem and getPageTitle share the one cursor and move it to the
 * asked position before each read, so neither depends on where the other left it.
 */
package com.qualatec.recipes;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;

import com.qualatec.recipes.database.Contract;
import com.qualatec.recipes.fragments.RecipeListFragment;

/**
 * One page per cached site, each titled with the site's name and holding that site's recipes.
 */
public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int SITE_LOADER = 1;

    private SitePagerAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mAdapter = new SitePagerAdapter(getSupportFragmentManager());
        ((ViewPager) findViewById(R.id.pager)).setAdapter(mAdapter);

        // Loader id SITE_LOADER; initLoader reconnects to an existing loader of that id, such as
        // after a rotation, and redelivers its data instead of starting anew.
        getSupportLoaderManager().initLoader(SITE_LOADER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(this, Contract.Site.CONTENT_URI, Contract.Site.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.setData(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader is about to release the cursor, so the adapter drops it and getCount falls to
        // 0, which stops the pager from reading it.
        mAdapter.setData(null);
    }

    private static class SitePagerAdapter extends FragmentStatePagerAdapter {

        // Columns by Contract.Site.PROJECTION: 0 is name, 1 id
        Cursor siteData;

        SitePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        void setData(Cursor data) {
            siteData = data;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            siteData.moveToPosition(position);
            return RecipeListFragment.newInstance(siteData.getString(1));
        }

        @Override
        public int getCount() {
            return siteData == null ? 0 : siteData.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            siteData.moveToPosition(position);
            return siteData.getString(0);
        }
    }
}
