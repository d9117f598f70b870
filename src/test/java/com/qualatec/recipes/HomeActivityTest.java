/*
 * Robolectric tests of the home screen, begun from the launcher's splash against a running
 * RecipeApiStub. startHome waits for the splash to start the next activity, builds HomeActivity
 * from that intent, and idles until the pager holds the three stub sites; page finds a site's
 * fragment by its siteId argument and recipeList lays its list out until a row count shows. The
 * tests check page titles, recipe order and text, the font, the empty-site label and the about
 * dialog.
 */
package com.qualatec.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import recipesapi.RecipeApiStub;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** From the launcher's splash to the HomeActivity that it starts, with the sites loaded. */
    static HomeActivity startHome() throws Exception {
        // The stub must be up before the splash starts.
        RecipeApiStub.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A one-slot array lets the lambda hand the started intent out.
        Intent[] started = new Intent[1];
        Idle.until(() -> (started[0] = shadowOf(splash).getNextStartedActivity()) != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup().get();
        ViewPager pager = home.findViewById(R.id.pager);
        // The site cursor loads off the main thread, so the count is polled.
        Idle.until(() -> pager.getAdapter().getCount() == 3);
        return home;
    }

    /** The view of the page that shows the given site's recipes. */
    static View page(HomeActivity home, String siteId) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            // Glide's own fragment, with no arguments, may sit beside the pages
            if (fragment.getArguments() != null && siteId.equals(fragment.getArguments().getString("siteId"))) {
                return fragment.getView();
            }
        }
        // A site whose page has not been built fails the test here.
        throw new AssertionError("no page for site " + siteId);
    }

    static RecyclerView recipeList(HomeActivity home, String siteId, int rows) {
        // Passes the row count through to Idle.rows, which lays the list out and waits for that
        // many rows.
        return Idle.rows(page(home, siteId).findViewById(R.id.recipe_list), rows);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAPagePerSiteWithItsRecipesNewestFirst() throws Exception {
        HomeActivity home = startHome();
        ViewPager pager = home.findViewById(R.id.pager);
        assertEquals("Home Kitchen", pager.getAdapter().getPageTitle(0));
        assertEquals("Quick Bites", pager.getAdapter().getPageTitle(1));
        assertEquals("Baking Corner", pager.getAdapter().getPageTitle(2));

        // Site 1 has three recipes, listed Lentil Stew, Tomato Soup, Pancakes.
        RecyclerView list = recipeList(home, "1", 3);
        assertEquals(View.GONE, page(home, "1").findViewById(R.id.no_data_found_label).getVisibility());
        assertEquals("Lentil Stew", text(list.getChildAt(0), R.id.primary_text_view));
        assertEquals("Red lentils with cumin and lemon.", text(list.getChildAt(0), R.id.secondary_text_view));
        assertEquals("Tomato Soup", text(list.getChildAt(1), R.id.primary_text_view));
        assertEquals("Pancakes", text(list.getChildAt(2), R.id.primary_text_view));
        // Calligraphy gives the row the default font that RecipesApp configures
        assertSame(TypefaceUtils.load(home.getAssets(), "fonts/Bariol.ttf"),
                ((TextView) list.getChildAt(0).findViewById(R.id.primary_text_view)).getTypeface());

        // Waits for site 2's two rows; the helper fails on timeout.
        recipeList(home, "2", 2);
    }

    @Test
    public void showsTheNoDataLabelForASiteWithoutRecipes() throws Exception {
        HomeActivity home = startHome();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // An empty result has no row count to wait for, so the test idles a fixed second.
        Idle.forMillis(1000);

        View page = page(home, "3");
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_data_found_label).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.recipe_list).getVisibility());
    }

    @Test
    public void aboutOpensItsDialog() throws Exception {
        HomeActivity home = startHome();
        // Waits for site 1's rows before using the menu.
        recipeList(home, "1", 3);
        shadowOf(home).clickMenuItem(R.id.about);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.about_message), message.getText().toString());
    }
}
