/*
 * Robolectric tests of voice control. The first binds CookingActivity to a real ListenerService,
 * starts listening from the mic button, follows the speech engine's start and end through the mic
 * icon, and feeds a recognized phrase that must move to the next step. The second drives the
 * service alone through its Messenger, records every answer, and checks that destroying it
 * destroys the recognizer.
 */
package com.qualatec.recipes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.speech.SpeechRecognizer;
import android.speech.tts.UtteranceProgressListener;
import android.widget.ImageView;

import com.qualatec.recipes.services.ListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenerServiceTest {

    @Test
    public void aSpokenNextMovesTheCookingScreenOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The host's part: binding reaches the real service
        Intent bind = new Intent(app, ListenerService.class);
        // Any bindService to ListenerService now returns the binder of a service built here, so
        // the screen talks to its real handler.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ListenerService.class),
                Robolectric.buildService(ListenerService.class, bind).create().get().onBind(bind));
        CookingActivity cooking = CookingActivityTest.startCooking();

        ImageView mic = cooking.findViewById(R.id.mic);
        mic.performClick();
        // The bind and the start message travel through the main looper, so the test idles before
        // checking the recognizer.
        Idle.forMillis(200);
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A recognizer intent means startListening was called.
        assertNotNull(shadowOf(recognizer).getLastRecognizerIntent());
        assertEquals(R.drawable.ic_mic_white_24dp, shadowOf(mic.getDrawable()).getCreatedFromResId());

        // The speech engine reports a step's start and end on its own thread
        UtteranceProgressListener speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getUtteranceProgressListener();
        // Start and done run on a separate thread, and the icon change is awaited rather than
        // asserted at once.
        onEngineThread(() -> speech.onStart("step"));
        Idle.until(() -> shadowOf(mic.getDrawable()).getCreatedFromResId() == R.drawable.ic_mic_off_white_24dp);
        onEngineThread(() -> speech.onDone("step"));
        Idle.until(() -> shadowOf(mic.getDrawable()).getCreatedFromResId() == R.drawable.ic_mic_white_24dp);

        // The flattened result "[next please]" contains next.
        hear(recognizer, "next please");
        Idle.until(() -> CookingActivityTest.step(cooking).startsWith("Halve"));
    }

    private static void onEngineThread(Runnable callback) throws InterruptedException {
        // A one-slot array carries any throwable out of the thread.
        Throwable[] thrown = new Throwable[1];
        Thread engine = new Thread(() -> {
            try {
                callback.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        engine.start();
        // Joining before the check lets a failure in the callback fail the test.
        engine.join();
        assertNull(thrown[0]);
    }

    private static void hear(SpeechRecognizer recognizer, String words) {
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(recognizer).triggerOnResults(results);
        // Idling delivers the reply messages that the result queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void answersWhatItHearsAndReleasesTheRecognizer() throws Exception {
        // Created without a host; onBind returns the binder directly.
        ServiceController<ListenerService> controller = Robolectric.buildService(ListenerService.class).create();
        Messenger service = new Messenger(controller.get().onBind(new Intent()));
        List<String> answers = new ArrayList<>();
        // what 1 asks the service to listen; replyTo collects each answer's string.
        Message ready = Message.obtain(null, 1);
        ready.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.obj.toString());
            }
        });
        service.send(ready);
        // The service's handler and the reply handler both run on the main looper, so one idle
        // delivers the start and the first ready.
        shadowOf(Looper.getMainLooper()).idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

        // No command is heard, so only processing and ready come back.
        hear(recognizer, "what was that");
        // Lowercased, this matches timer.
        hear(recognizer, "set the Timer");
        assertEquals(Arrays.asList("ready", "processing", "ready", "processing", "timer", "ready"), answers);

        controller.destroy();
        assertTrue(shadowOf(recognizer).isDestroyed());
    }
}
