/*
 * Drives the recipe detail screen under Robolectric against the local recipes API stub. tomatoSoup
 * starts the stub, launches the detail with the same extras a tap on a home row sends, and hands
 * back the controller only after the step list has filled. One test checks those extras from the
 * home screen, one checks the grouped ingredients, numbered steps, title, image and cooking
 * button, and one recreates the activity to check the categories survive. RefreshTest reuses the
 * static helpers.
 */
package com.qualatec.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import recipesapi.RecipeApiStub;

@RunWith(RobolectricTestRunner.class)
public class RecipeDetailActivityTest {

    /** The detail of Tomato Soup, as a tap on its row opens it, once its 11 steps show. */
    static RecipeDetailActivity openTomatoSoup() throws Exception {
        return tomatoSoup().get();
    }

    static ActivityController<RecipeDetailActivity> tomatoSoup() throws Exception {
        // start() sets the recipes.baseUrl property to the stub's address before the activity is
        // built; a call while the server runs only returns that address.
        RecipeApiStub.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity.class)
                .putExtra("recipeId", "101").putExtra("recipeName", "Tomato Soup").putExtra("recipeImage", (String) null);
        ActivityController<RecipeDetailActivity> controller = Robolectric.buildActivity(RecipeDetailActivity.class, intent).setup();
        // setup() runs the lifecycle through resume, but the steps arrive later, so Idle.rows is
        // handed the step list and 11, the instruction count stored for recipe 101.
        Idle.rows(controller.get().findViewById(R.id.recipeContent), 11);
        return controller;
    }

    static String text(View view, int id) {
        // Throws NullPointerException if the view has no child with this id, and
        // ClassCastException if that child is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void aTapOnARecipeOpensItsDetail() throws Exception {
        HomeActivity home = HomeActivityTest.startHome();
        RecyclerView list = HomeActivityTest.recipeList(home, "1", 3);
        // Child 1 is the second visible row of site 1's list, which these tests expect to be
        // Tomato Soup with id 101.
        list.getChildAt(1).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RecipeDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("101", intent.getStringExtra("recipeId"));
        assertEquals("Tomato Soup", intent.getStringExtra("recipeName"));
        assertTrue(intent.hasExtra("recipeImage"));
    }

    @Test
    public void showsIngredientsByCategoryAndNumberedSteps() throws Exception {
        RecipeDetailActivity detail = openTomatoSoup();

        View screen = detail.getWindow().getDecorView();
        // The categories may load after the ingredients, and their names must still show
        Idle.until(() -> text(screen, R.id.ingredients).contains("To serve"));
        // The ingredient with no category, Salt, comes first. Each category name then follows with
        // its own ingredients: Tomatoes and Onion under For the soup, Cream under To serve. trim
        // drops surrounding whitespace such as a trailing line break.
        assertEquals("Salt - 1 pinch\nFor the soup\nTomatoes - 1 kg\nOnion - 1\nTo serve\nCream - 50 ml",
                text(screen, R.id.ingredients).trim());
        RecyclerView steps = detail.findViewById(R.id.recipeContent);
        assertEquals("1. Heat the oven to 200 degrees.", text(steps.getChildAt(0), R.id.secondary_text_view));
        // Children 8 and 9 carry steps 9 and 10, so numbers are 1-based, follow row order and get
        // no padding at two digits.
        assertEquals("9. Blend until smooth.", text(steps.getChildAt(8), R.id.secondary_text_view));
        assertEquals("10. Season with salt and serve hot.", text(steps.getChildAt(9), R.id.secondary_text_view));
        assertEquals("Tomato Soup", detail.getTitle().toString());
        // A drawable is expected here even though the recipeImage extra is null.
        assertNotNull(((ImageView) detail.findViewById(R.id.recipe_image)).getDrawable());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cooking_button).getVisibility());
    }

    @Test
    public void turningThePhoneKeepsTheIngredientsByCategory() throws Exception {
        ActivityController<RecipeDetailActivity> controller = tomatoSoup();
        Idle.until(() -> text(controller.get().getWindow().getDecorView(), R.id.ingredients).contains("To serve"));
        // recreate() replaces the activity as a rotation would, so the screen must be fetched
        // again from controller.get(). The wait above makes sure the categories had shown before
        // the change.
        controller.recreate();

        View screen = controller.get().getWindow().getDecorView();
        // Cream is the last ingredient, so once it shows, the list is back and its category name
        // must be there too.
        Idle.until(() -> text(screen, R.id.ingredients).contains("Cream"));
        assertTrue(text(screen, R.id.ingredients).contains("To serve"));
    }
}
