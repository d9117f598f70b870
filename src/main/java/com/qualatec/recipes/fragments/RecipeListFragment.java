/*
 * Lists one site's recipes from a content provider, newest first, and refreshes that local copy
 * from the recipe API. The site id travels through the fragment arguments set by newInstance and
 * is read in onActivityCreated, which then starts the cursor loader and the network fetch. The
 * loader feeds its cursor to the adapter. A response whose version is above the saved one is
 * inserted into the provider and its URI notified. Tapping a row opens RecipeDetailActivity with
 * the recipe's id, image and name as extras, and the refresh menu item deletes the site's rows and
 * fetches again.
 */
package com.qualatec.recipes.fragments;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qualatec.recipes.Constants;
import com.qualatec.recipes.R;
import com.qualatec.recipes.RecipeDetailActivity;
import com.qualatec.recipes.RecipesApp;
import com.qualatec.recipes.api.RecipeApi;
import com.qualatec.recipes.database.Contract;
import com.qualatec.recipes.models.Recipe;
import com.qualatec.recipes.models.RecipeList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves as the loader callback for the recipe cursor and as the Retrofit callback for the recipe
 * list.
 */
public class RecipeListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, Callback<RecipeList> {

    private final String LOG_TAG = RecipeListFragment.class.getSimpleName();

    /**
     * The only loader id in this fragment, so onCreateLoader ignores the id it is given.
     */
    private static final int RECIPE_LIST_LOADER = 0;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecipeAdapter mAdapter;
    private TextView noDataFoundLabel;

    /**
     * Set from the arguments in onActivityCreated; scopes the query, the delete, the version key
     * and the API call.
     */
    private String siteId;

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; the site
     * id goes through newInstance instead.
     */
    public RecipeListFragment() {}

    /**
     * Puts siteId in the arguments Bundle, which the framework keeps when it recreates the
     * fragment, unlike a constructor parameter.
     */
    public static RecipeListFragment newInstance(String siteId) {
        RecipeListFragment recipeListFragment = new RecipeListFragment();

        Bundle args = new Bundle();
        args.putString("siteId", siteId);

        recipeListFragment.setArguments(args);
        return recipeListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework does not call the fragment's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipe_list, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.about:
                // The about dialog has a single neutral OK button that only dismisses it.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(R.string.about_label);
                alertDialog.setMessage(getString(R.string.about_message));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
                break;
            case R.id.refresh:
                // Removes only this site's recipes from the provider before the refetch.
                getActivity().getContentResolver().delete(Contract.Recipe.CONTENT_URI, "siteId=?", new String[]{siteId});
                // Forget the saved version, so that the refetch stores the recipes again
                RecipesApp.saveKey("site", siteId, 0);
                callApi();
            break;
        }

        // Returns true for every item, handled or not.
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recipe_list);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter starts with no cursor and reports zero rows until the loader delivers one.
        mAdapter = new RecipeAdapter();
        mRecyclerView.setAdapter(mAdapter);

        noDataFoundLabel = (TextView) view.findViewById(R.id.no_data_found_label);

        // Enable Drawing Cache Item
        mRecyclerView.setDrawingCacheEnabled(true);

        // Enable Item Cache
        mRecyclerView.setItemViewCacheSize(20);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onViewCreated, so the views exist before the loader can
        // deliver. siteId must be set here before initLoader and callApi read it.
        siteId = getArguments().getString("siteId");

        getLoaderManager().initLoader(RECIPE_LIST_LOADER, null, this);

        callApi();
    }

    private void callApi() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RecipeApi recipeApi = retrofit.create(RecipeApi.class);
        Call<RecipeList> call = recipeApi.getRecipes(siteId);
        call.enqueue(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Newest createdDate first, with ascending id breaking ties between recipes created at the
        // same moment.
        return new CursorLoader(getActivity(), Contract.Recipe.CONTENT_URI, Contract.Recipe.PROJECTION, "siteId=?", new String[]{siteId}, "createdDate DESC, id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A null or empty cursor swaps the list for the no-data label; the adapter then keeps its
        // previous cursor.
        if ( data != null && data.getCount() > 0 ) {
            mRecyclerView.setVisibility(View.VISIBLE);
            noDataFoundLabel.setVisibility(View.GONE);

            mAdapter.setData(data);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            noDataFoundLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onResponse(Call<RecipeList> call, Response<RecipeList> response) {
        Log.d(LOG_TAG, "RESPONSE :::" + response.body());
        if ( getContext() != null ) {
            if (response != null && response.body() != null) {
                int versionCode = response.body().versionCode;
                // Only a version above the saved one is stored: with 5 saved, receiving 6 inserts
                // the list and saves 6, while receiving 5 does nothing.
                if (versionCode > RecipesApp.getKey("site", siteId)) {

                    List<Recipe> recipes = response.body().recipes;
                    Log.d(LOG_TAG, "list of recipes : " + recipes);

                    for (Recipe recipe : recipes) {

                        ContentValues recipeValues = new ContentValues();
                        recipeValues.put("id", recipe.getId());
                        recipeValues.put("name", recipe.getName());
                        recipeValues.put("excerpt", recipe.getExcerpt());
                        recipeValues.put("siteId", recipe.getSiteId());
                        recipeValues.put("createdDate", recipe.getCreatedDate());
                        recipeValues.put("updatedDate", recipe.getUpdatedDate());
                        recipeValues.put("image", recipe.getImage());

                        // Each insert is followed by its own notifyChange and version save, so
                        // observers may reload once per recipe. An empty recipe list leaves the
                        // saved version unchanged.
                        getContext().getContentResolver().insert(Contract.Recipe.CONTENT_URI, recipeValues);
                        getActivity().getContentResolver().notifyChange(Contract.Recipe.CONTENT_URI, null);

                        // Save the version
                        RecipesApp.saveKey("site", siteId, versionCode);
                    }
                }
            } else {
                // A response without a body only shows a toast, and the provider is left as it
                // was.
                Toast.makeText(getContext(), "Unable to get data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(Call<RecipeList> call, Throwable t) {
        // Failures are only logged; the list keeps what the provider already holds.
        Log.d(LOG_TAG, "Unabled to fetch data : " + t.getMessage());
    }

    private class RecipeAdapter extends RecyclerView.Adapter {

        /**
         * The loader's cursor, null until the first result arrives.
         */
        Cursor recipeData;

        public void setData(Cursor data) {
            recipeData = data;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list, parent, false);
            return new RecipeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Moves the shared cursor to this row before reading the name, excerpt and image; the
            // placeholder shows while Glide loads the image.
            recipeData.moveToPosition(position);
            ((RecipeViewHolder)holder).recipeTitle.setText(recipeData.getString(recipeData.getColumnIndex("name")));
            ((RecipeViewHolder)holder).recipeContent.setText(recipeData.getString(recipeData.getColumnIndex("excerpt")));

            Glide.with(getContext())
                    .load(recipeData.getString(recipeData.getColumnIndex("image")))
                    .placeholder(R.drawable.placeholder_rev)
                    .into(((RecipeViewHolder) holder).recipeImage);

            ((RecipeViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cursor has usually moved on since binding, so the click repositions it
                    // to the captured position before reading the extras.
                    recipeData.moveToPosition(position);

                    Intent recipeDetailIntent = new Intent(getActivity(), RecipeDetailActivity.class);
                    // These extra keys are the ones RecipeDetailActivityFragment reads from the
                    // intent in onViewCreated.
                    recipeDetailIntent.putExtra("recipeId", recipeData.getString(recipeData.getColumnIndex("id")));
                    recipeDetailIntent.putExtra("recipeImage", recipeData.getString(recipeData.getColumnIndex("image")));
                    recipeDetailIntent.putExtra("recipeName", recipeData.getString(recipeData.getColumnIndex("name")));

                    startActivity(recipeDetailIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // No cursor until the loader has delivered its first result
            return recipeData == null ? 0 : recipeData.getCount();
        }
    }

    /**
     * Looks up the same row_list views as the detail fragment's holder, kept as a separate private
     * class.
     */
    private static class RecipeViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView recipeTitle;
        public TextView recipeContent;
        public ImageView recipeImage;

        public RecipeViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            recipeTitle = (TextView) itemView.findViewById(R.id.primary_text_view);
            recipeContent = (TextView) itemView.findViewById(R.id.secondary_text_view);
            recipeImage = (ImageView) itemView.findViewById(R.id.primary_image);
        }
    }

}
