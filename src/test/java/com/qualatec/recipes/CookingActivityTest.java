/*
 * Robolectric tests of the cooking screen. startCooking reaches it the way a user does, from
 * Tomato Soup's detail screen through the cooking button, and waits for the first step to load;
 * step and spoken read what the screen shows and what the latest TextToSpeech said. The tests walk
 * the steps with the before and after buttons, read timer lengths from the AlarmClock intent the
 * timer button starts, and seed a recipe of their own through the content resolver.
 */
package com.qualatec.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.AlarmClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.qualatec.recipes.database.Contract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class CookingActivityTest {

    /** The cooking screen of Tomato Soup, opened from its detail's cooking button. */
    static CookingActivity startCooking() throws Exception {
        RecipeDetailActivity detail = RecipeDetailActivityTest.openTomatoSoup();
        detail.findViewById(R.id.cooking_button).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // The cooking intent carries the detail's recipeId, 101 for Tomato Soup.
        assertEquals("101", intent.getStringExtra("recipeId"));
        CookingActivity cooking = Robolectric.buildActivity(CookingActivity.class, intent).setup().get();
        // The steps load off the main thread, so the test idles until the first step shows.
        Idle.until(() -> step(cooking).length() > 0);
        return cooking;
    }

    static String step(CookingActivity cooking) {
        return ((TextView) cooking.findViewById(R.id.recipeContent)).getText().toString();
    }

    static String spoken() {
        // The screen's voice is the most recently created TextToSpeech.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void showsAndSpeaksEachStepAndStaysPutAtEitherEnd() throws Exception {
        CookingActivity cooking = startCooking();
        assertEquals("Heat the oven to 200 degrees.", step(cooking));
        assertEquals("Heat the oven to 200 degrees.", spoken());

        // Before on the first step leaves it in place.
        cooking.findViewById(R.id.before).performClick();
        assertEquals("Heat the oven to 200 degrees.", step(cooking));

        cooking.findViewById(R.id.after).performClick();
        assertEquals("Halve the tomatoes and lay them on a tray.", step(cooking));
        assertEquals("Halve the tomatoes and lay them on a tray.", spoken());
        cooking.findViewById(R.id.before).performClick();
        assertEquals("Heat the oven to 200 degrees.", step(cooking));

        // Twelve more clicks run past the last step, which must then stay shown.
        for (int i = 0; i < 12; i++) {
            cooking.findViewById(R.id.after).performClick();
        }
        assertEquals("Top each bowl with a spoon of cream.", step(cooking));
    }

    @Test
    public void theTimerTakesItsLengthFromTheStep() throws Exception {
        CookingActivity cooking = startCooking();
        // On the first step, which names no time, the timer button is hidden.
        assertEquals(View.GONE, cooking.findViewById(R.id.recipeTimer).getVisibility());
        cooking.findViewById(R.id.after).performClick();
        cooking.findViewById(R.id.after).performClick();
        assertEquals("Roast the tomatoes for 25 minutes.", step(cooking));

        cooking.findViewById(R.id.recipeTimer).performClick();
        Intent timer = shadowOf(cooking).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_TIMER, timer.getAction());
        // 25 minutes in the step becomes 25 * 60 = 1500 seconds.
        assertEquals(25 * 60, timer.getIntExtra(AlarmClock.EXTRA_LENGTH, -1));
    }

    @Test
    public void theTimerCountsHoursAndSecondsAndLeavingShutsTheVoiceDown() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String[] steps = {"Soak the lentils for 2 hours.", "Stir in the lemon and rest for 30 seconds."};
        for (int i = 0; i < steps.length; i++) {
            ContentValues step = new ContentValues();
            // Ids 7001 and 7002 with sequences 1 and 2 make the soak step come first.
            step.put("id", 7001 + i);
            step.put("instruction", steps[i]);
            step.put("sequence", i + 1);
            step.put("recipeId", 103);
            step.put("categoryId", 0);
            step.put("createdDate", "2026-04-01 18:00:00");
            step.put("updatedDate", "2026-04-01 18:00:00");
            resolver.insert(Contract.Instruction.CONTENT_URI, step);
        }
        // The id goes as the string "103", as the cooking button sends it, though the rows store
        // it as a number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookingActivity.class).putExtra("recipeId", "103");
        ActivityController<CookingActivity> controller = Robolectric.buildActivity(CookingActivity.class, intent).setup();
        CookingActivity cooking = controller.get();
        Idle.until(() -> step(cooking).length() > 0);

        cooking.findViewById(R.id.recipeTimer).performClick();
        // 2 hours becomes 2 * 3600 = 7200 seconds.
        assertEquals(2 * 3600, shadowOf(cooking).getNextStartedActivity().getIntExtra(AlarmClock.EXTRA_LENGTH, -1));
        cooking.findViewById(R.id.after).performClick();
        cooking.findViewById(R.id.recipeTimer).performClick();
        // 30 seconds stays 30.
        assertEquals(30, shadowOf(cooking).getNextStartedActivity().getIntExtra(AlarmClock.EXTRA_LENGTH, -1));

        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Leaving the screen through pause, stop and destroy must shut the voice down.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(voice).isShutdown());
    }
}
