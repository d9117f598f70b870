/*
 * Shows one recipe's categories, ingredients and numbered instructions, read from a content
 * provider by recipe id, while refreshing that local copy from the recipe API. The recipe id,
 * image and name come from the host activity's intent in onViewCreated. onActivityCreated then
 * starts the network fetch and the categories loader. The three loaders run as a chain: categories
 * finish and start ingredients, which finish and start instructions, so the category-name map is
 * built before ingredients are formatted. A newer server version is written into the provider and
 * its URIs notified, and the refresh menu item wipes this recipe's local rows and fetches again.
 */
package com.qualatec.recipes.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qualatec.recipes.Constants;
import com.qualatec.recipes.R;
import com.qualatec.recipes.RecipeDetailActivity;
import com.qualatec.recipes.RecipesApp;
import com.qualatec.recipes.api.RecipeApi;
import com.qualatec.recipes.database.Contract;
import com.qualatec.recipes.models.Category;
import com.qualatec.recipes.models.Ingredient;
import com.qualatec.recipes.models.Instruction;
import com.qualatec.recipes.models.InstructionList;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Serves as the loader callback for all three cursors and as the Retrofit callback for the
 * instruction fetch, so both paths end up updating the same views.
 */
public class RecipeDetailActivityFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, Callback<InstructionList> {

    private final static String LOG_TAG = RecipeDetailActivityFragment.class.getSimpleName();

    /**
     * Loader ids, which also tell onCreateLoader which table to query; the chain in onLoadFinished
     * starts them in this numeric order.
     */
    private static final int CATEGORIES_LOADER = 0;
    private static final int INGREDIENTS_LOADER = 1;
    private static final int INSTRUCTION_LOADER = 2;

    /**
     * Filled from the launching intent's extras in onViewCreated, and left null when the intent
     * has none; recipeId scopes every query, delete, version key and API call here.
     */
    String recipeId, recipeImage, recipeName;
    /**
     * Created on the first instruction result and reused afterwards, only swapping its cursor.
     */
    InstructionAdapter mAdapter;

    // Key is category Id and value is category name
    private HashMap<Integer, String> categories;

    private TextView ingredientsView, ingredientsLabelView, instructionsLabelView;
    private RecyclerView instructionsView;
    private CardView ingredientsCardView;
    /**
     * Parent of all detail views; shown once instructions load and hidden while a refresh is under
     * way.
     */
    private LinearLayout detailsView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates through the activity's inflater; the framework calls this only because onCreate
        // sets setHasOptionsMenu(true).
        getActivity().getMenuInflater().inflate(R.menu.menu_recipe_detail_fragment, menu);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recipe_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        detailsView = (LinearLayout) view.findViewById(R.id.detailsView);
        instructionsView = (RecyclerView) view.findViewById(R.id.recipeContent);

        ingredientsView = (TextView) view.findViewById(R.id.ingredients);
        ingredientsCardView = (CardView) view.findViewById(R.id.ingredients_card_view);
        ingredientsLabelView = (TextView) view.findViewById(R.id.ingredients_label_view);

        instructionsLabelView = (TextView) view.findViewById(R.id.instructions_label);

        instructionsView.setHasFixedSize(true);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        instructionsView.setLayoutManager(mLayoutManager);

        // Enable Drawing Cache Item
        instructionsView.setDrawingCacheEnabled(true);

        // Enable Item Cache
        instructionsView.setItemViewCacheSize(20);

        // Runs before onActivityCreated, so recipeId is already set when callApi and the loaders
        // read it.
        if (getActivity().getIntent().getExtras() != null) {
            recipeId = getActivity().getIntent().getStringExtra("recipeId");
            recipeImage = getActivity().getIntent().getStringExtra("recipeImage");
            recipeName = getActivity().getIntent().getStringExtra("recipeName");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Each query selects only this recipe's rows. Instructions are ordered by sequence cast to
        // an integer, so step 2 sorts before step 10, where a text comparison would put "10"
        // first. Any other id yields null.
        return id == CATEGORIES_LOADER ? new CursorLoader(getActivity(), Contract.Category.CONTENT_URI, Contract.Category.PROJECTION, "recipeId=?", new String[]{recipeId}, null) :
                id == INGREDIENTS_LOADER ? new CursorLoader(getActivity(), Contract.Ingredient.CONTENT_URI, Contract.Ingredient.PROJECTION, "recipeId=?", new String[]{recipeId}, null) :
                        id == INSTRUCTION_LOADER ? new CursorLoader(getActivity(), Contract.Instruction.CONTENT_URI, Contract.Instruction.PROJECTION, "recipeId=?", new String[]{recipeId}, "CAST(sequence AS INTEGER)") :
                                null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Each stage starts the next only after drawing its own data, so ingredients are never
        // formatted before the categories map exists. When the categories reload, initLoader on
        // the existing ingredients loader hands back its last cursor instead of creating a new
        // loader, which redraws the ingredients with the fresh names.
        if ( loader.getId() == CATEGORIES_LOADER ) {

            populateCategoriesData(data);

            getLoaderManager().initLoader(INGREDIENTS_LOADER, null, this);
        } else if ( loader.getId() == INGREDIENTS_LOADER ) {
            populateIngredientsData(data);

            getLoaderManager().initLoader(INSTRUCTION_LOADER, null, this);
        } else if ( loader.getId() == INSTRUCTION_LOADER ) {
            // Only the instruction stage checks for a null cursor; the details stay hidden until
            // this stage has data.
            if ( data != null ) {
                populateInstructionData(data);

                detailsView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void populateCategoriesData(Cursor data) {
        // A fresh map on each delivery, so names from an earlier cursor do not linger.
        categories = new HashMap<>();
        // After a rotation the loader hands back the same cursor, already read to its end
        data.moveToPosition(-1);
        while ( data.moveToNext() ) {
            categories.put(data.getInt(data.getColumnIndex("id")), data.getString(data.getColumnIndex("name")));
        }
    }

    private void populateIngredientsData(Cursor data) {

        // Builds one HTML string. For example, categories {1: Dough} and rows (Flour, 2 cups, 1),
        // (Sugar, 1 cup, 1), (Salt, pinch, 0) give a bold Dough heading, then "Flour  -  2 cups",
        // "Sugar  -  1 cup" and "Salt  -  pinch", one per line.
        if (data != null && data.getCount() > 0) {
            StringBuilder sb = new StringBuilder();
            // 0 means no category, so the first row that has a category always gets its heading.
            int previousCategory = 0;
            // The cursor comes again, already read, when the categories load after it or after a rotation
            data.moveToPosition(-1);
            while (data.moveToNext()) {

                // A heading is printed when the row's category is nonzero, differs from the
                // previous row's and has a non-empty name in the map. A category that comes back
                // after a different one gets a second heading, and ids missing from the map get
                // none.
                if ((data.getInt(data.getColumnIndex("categoryId")) != 0 && previousCategory != data.getInt(data.getColumnIndex("categoryId"))) && !TextUtils.isEmpty(categories.get(data.getInt(data.getColumnIndex("categoryId"))))) {
                    sb.append("<strong>" + categories.get(data.getInt(data.getColumnIndex("categoryId"))) + "</strong>");
                    sb.append("<br/>");
                }

                sb.append(data.getString(data.getColumnIndex("name")) + "  -  " + data.getString(data.getColumnIndex("quantity")) + "<br/>");
                previousCategory = data.getInt(data.getColumnIndex("categoryId"));
            }

            if (sb.length() > 0) {
                // Drops the last row's trailing line break so the card does not end with a blank
                // line.
                sb.setLength(sb.length() - "<br/>".length());

                // Html.fromHtml renders the strong tags as bold and the br tags as line breaks.
                ingredientsView.setText(Html.fromHtml(sb.toString()));

                ingredientsView.setVisibility(View.VISIBLE);
                ingredientsCardView.setVisibility(View.VISIBLE);
                ingredientsLabelView.setVisibility(View.VISIBLE);
            }
        } else {
            // With no ingredient rows, the card, its text and its label are all hidden.
            ingredientsView.setVisibility(View.GONE);
            ingredientsCardView.setVisibility(View.GONE);
            ingredientsLabelView.setVisibility(View.GONE);

            // An empty local copy while offline means the fetch cannot fill it, so the user is
            // told why.
            if( !RecipesApp.isConnected(getActivity())) {
                Toast.makeText(getActivity(), R.string.no_connection_label, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void populateInstructionData(Cursor data) {

        // The header image and title are set only when the host is RecipeDetailActivity.
        if ( getActivity() instanceof RecipeDetailActivity ) {
            ((RecipeDetailActivity)getActivity()).setRecipeImage(recipeImage);
            getActivity().setTitle(recipeName);
        }

        // With at least one step, the activity's cooking button is enabled and the step list and
        // its label are shown.
        if (data != null && data.getCount() > 0) {
            ((RecipeDetailActivity)getActivity()).enableCookingButton();

            instructionsView.setVisibility(View.VISIBLE);
            instructionsLabelView.setVisibility(View.VISIBLE);

            // Later deliveries reuse the adapter and call setData, which notifies the list of the
            // new cursor.
            if (mAdapter == null) {
                mAdapter = new InstructionAdapter(data);
            } else {
                mAdapter.setData(data);
            }

            instructionsView.setAdapter(mAdapter);
        } else {
            instructionsView.setVisibility(View.GONE);
            instructionsLabelView.setVisibility(View.GONE);
            Log.e(LOG_TAG, "No data");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The fetch runs in the background while the loaders show whatever the provider already
        // holds, so stored details can appear before the network answers.
        callApi();

        getLoaderManager().initLoader(CATEGORIES_LOADER, null, this);
    }

    private void callApi() {
        // A new Retrofit client with a Gson converter is built on every call, including each
        // refresh.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Constants.BASE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        RecipeApi recipeApi = retrofit.create(RecipeApi.class);
        Call<InstructionList> call = recipeApi.getInstructions(recipeId);
        // enqueue returns at once; Retrofit later calls onResponse or onFailure on this fragment,
        // on Android's main thread.
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<InstructionList> call, Response<InstructionList> response) {
        // The answer can arrive after the fragment is detached, when there is no context to write
        // through.
        if ( getContext() != null ) {
            if (response != null && response.body() != null) {

                int versionCode = response.body().versionCode;

                // Writes only when the server's version is above the one saved for this recipe.
                // With 3 saved, a response of 4 stores the rows and saves 4, while 3 or less
                // leaves the provider untouched.
                if (versionCode > RecipesApp.getKey("recipe", recipeId)) {
                    List<Category> categories = response.body().categories;
                    List<Ingredient> ingredients = response.body().ingredients;
                    List<Instruction> instructions = response.body().instructions;

                    // Rows are inserted one at a time per table; the provider decides what happens
                    // to an id that already exists.
                    for ( Category category : categories ) {

                        ContentValues categoryValues = new ContentValues();
                        categoryValues.put("id", category.getId());
                        categoryValues.put("name", category.getName());
                        categoryValues.put("recipeId", category.getRecipeId());

                        getContext().getContentResolver().insert(Contract.Category.CONTENT_URI, categoryValues);
                    }

                    for (Ingredient ingredient : ingredients) {

                        ContentValues ingredientValues = new ContentValues();
                        ingredientValues.put("id", ingredient.getId());
                        ingredientValues.put("name", ingredient.getName());
                        ingredientValues.put("quantity", ingredient.getQuantity());
                        ingredientValues.put("createdDate", ingredient.getCreatedDate());
                        ingredientValues.put("updatedDate", ingredient.getUpdatedDate());
                        ingredientValues.put("recipeId", ingredient.getRecipeId());
                        ingredientValues.put("categoryId", ingredient.getCategoryId());

                        getContext().getContentResolver().insert(Contract.Ingredient.CONTENT_URI, ingredientValues);
                    }

                    for (Instruction instruction : instructions) {

                        ContentValues instructionValues = new ContentValues();
                        instructionValues.put("id", instruction.getId());
                        instructionValues.put("instruction", instruction.getInstruction());
                        // Sequence is stored as an Integer, which the instruction loader's CAST
                        // then orders numerically.
                        instructionValues.put("sequence", Integer.valueOf(instruction.getSequence()));
                        instructionValues.put("image", instruction.getImage());
                        instructionValues.put("createdDate", instruction.getCreatedDate());
                        instructionValues.put("updatedDate", instruction.getUpdatedDate());
                        instructionValues.put("recipeId", instruction.getRecipeId());
                        instructionValues.put("categoryId", instruction.getCategoryId());

                        getContext().getContentResolver().insert(Contract.Instruction.CONTENT_URI, instructionValues);
                    }

                    // Each table is notified once, after all its inserts, so loaders watching
                    // these URIs can reload with the complete set rather than after each row.
                    getActivity().getContentResolver().notifyChange(Contract.Category.CONTENT_URI, null);
                    getActivity().getContentResolver().notifyChange(Contract.Ingredient.CONTENT_URI, null);
                    getActivity().getContentResolver().notifyChange(Contract.Instruction.CONTENT_URI, null);

                    // Save the version
                    RecipesApp.saveKey("recipe", recipeId, versionCode);
                }
            } else {
                // A response without a body, such as a non-success status, only shows a toast, and
                // nothing is written.
                Toast.makeText(getContext(), "Unable to get data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onFailure(Call<InstructionList> call, Throwable t) {
        // The same detach guard as onResponse; nothing is written and the stored rows stay on
        // screen.
        if ( getContext() != null ) {
            Toast.makeText(getContext(), "Unable to get data", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for any item, so every menu item is reported as handled, not only
        // refresh_data.
        switch (item.getItemId()) {
            case R.id.refresh_data:

                // Hide all the details
                detailsView.setVisibility(View.GONE);

                // Rows for this recipe are removed from all three tables before the refetch.
                // detailsView stays hidden until the instruction stage of onLoadFinished shows it
                // again.
                getActivity().getContentResolver().delete(Contract.Category.CONTENT_URI, "recipeId=?", new String[]{recipeId});
                getActivity().getContentResolver().delete(Contract.Instruction.CONTENT_URI, "recipeId=?", new String[]{recipeId});
                getActivity().getContentResolver().delete(Contract.Ingredient.CONTENT_URI, "recipeId=?", new String[]{recipeId});
                // Forget the saved version, so that the refetch stores the details again
                RecipesApp.saveKey("recipe", recipeId, 0);

                // Fetch new details
                callApi();
                break;
        }

        return true;
    }

    /**
     * Reads each row straight from the loader's cursor instead of copying it, so it must be handed
     * the new cursor whenever the loader delivers one.
     */
    private class InstructionAdapter extends RecyclerView.Adapter {

        Cursor instructionData;

        public InstructionAdapter(Cursor data) {
            instructionData = data;
        }

        public void setData(Cursor data) {
            instructionData = data;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_list, parent, false);
            return new RecipeViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Positions the shared cursor on this row before reading. The title view is hidden and
            // the content reads as sequence, a dot and the text, e.g. "3. Stir well".
            instructionData.moveToPosition(position);

            ((RecipeViewHolder)holder).recipeTitle.setVisibility(View.GONE);
            ((RecipeViewHolder) holder).recipeContent.setText(instructionData.getString(instructionData.getColumnIndex("sequence")) + ". " + instructionData.getString(instructionData.getColumnIndex("instruction")));

            // Glide loads the step image from the stored image value into the row's image view
            // asynchronously.
            Glide.with(getContext()).load(instructionData.getString(instructionData.getColumnIndex("image"))).into(((RecipeViewHolder) holder).recipeImage);
        }

        @Override
        public int getItemCount() {
            // Needs no null check, because the adapter is only constructed with a cursor already
            // in hand.
            return instructionData.getCount();
        }
    }

    /**
     * Caches the three views of a row_list row so binding does not search the layout each time.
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
