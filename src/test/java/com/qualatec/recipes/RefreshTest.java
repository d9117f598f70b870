/*
 * Checks the refresh menu items. On the home screen, site 1's recipes are stored and listed again.
 * On the detail of recipe 101, the fragment hides at once and shows again once its instructions
 * and ingredients are back. Both tests wait on row counts read through the app's ContentResolver.
 */
package com.qualatec.recipes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;

import com.qualatec.recipes.database.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    /**
     * Counts rows matching a selection with one ? placeholder bound to id. Try-with-resources
     * closes the cursor, and a null cursor would throw.
     */
    private static int count(Uri uri, String selection, String id) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, null, selection, new String[]{id}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void theRecipeListShowsItsRecipesAgain() throws Exception {
        HomeActivity home = HomeActivityTest.startHome();
        HomeActivityTest.recipeList(home, "1", 3);
        shadowOf(home).clickMenuItem(R.id.refresh);

        // Three is the row count the list showed before the refresh, so the stored recipes must
        // reach it again.
        Idle.until(() -> count(Contract.Recipe.CONTENT_URI, "siteId=?", "1") == 3);
        View page = HomeActivityTest.page(home, "1");
        // The empty-list label must be gone before the list is read a final time.
        Idle.until(() -> page.findViewById(R.id.no_data_found_label).getVisibility() == View.GONE);
        HomeActivityTest.recipeList(home, "1", 3);
    }

    @Test
    public void theDetailShowsItsIngredientsAndStepsAgain() throws Exception {
        RecipeDetailActivity detail = RecipeDetailActivityTest.openTomatoSoup();
        shadowOf(detail).clickMenuItem(R.id.refresh_data);
        View screen = detail.getWindow().getDecorView();
        // The fragment's root, detailsView, takes the id of the fragment tag
        View details = detail.getSupportFragmentManager().findFragmentById(R.id.recipe_detail_fragment).getView();
        // This is checked before any idling, so the click must hide the details synchronously.
        assertEquals(View.GONE, details.getVisibility());

        // The 11 instructions and 4 ingredients (Salt, Tomatoes, Onion and Cream) match what the
        // detail tests show for recipe 101.
        Idle.until(() -> count(Contract.Instruction.CONTENT_URI, "recipeId=?", "101") == 11
                && count(Contract.Ingredient.CONTENT_URI, "recipeId=?", "101") == 4);
        Idle.until(() -> details.getVisibility() == View.VISIBLE
                && RecipeDetailActivityTest.text(screen, R.id.ingredients).contains("Cream"));
        Idle.rows(detail.findViewById(R.id.recipeContent), 11);
    }
}
