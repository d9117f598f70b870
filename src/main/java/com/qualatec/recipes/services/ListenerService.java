/*
 * Runs a loop of speech recognition for a bound client: onBind hands out a Messenger whose handler
 * records the sender's replyTo, starts recognition on what 1 and cancels it on what 2. Each
 * result, and each no-match or timeout error, re-arms recognition through listen, so it keeps
 * listening until a 2 arrives or another error stops it. The single SpeechRecognizer lives from
 * onCreate to onDestroy and reports back to this service as its RecognitionListener.
 */
package com.qualatec.recipes.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

/**
 * Voice control for CookingFragment. It listens while the fragment sends 1 (ready) and stops on 2
 * (processing or off). Answers go to the last replyTo Messenger as strings in msg.obj: "processing"
 * while a result is handled, one of COMMANDS when the words hold it, and "ready" when it listens
 * again.
 */
public class ListenerService extends Service implements RecognitionListener {

    private static final String TAG = ListenerService.class.getSimpleName();

    private static final String[] COMMANDS = {"next", "previous", "repeat", "timer"};

    private SpeechRecognizer speechRecognizer;
    private Messenger replyMessenger;

    private final Messenger messenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, a 2 included, replaces the reply target, so answers go to the latest
            // sender; a message without replyTo silences replies.
            replyMessenger = msg.replyTo;
            if (msg.what == 1) {
                listen();
            } else if (msg.what == 2) {
                speechRecognizer.cancel();
            }
        }
    });

    @Override
    public void onCreate() {
        super.onCreate();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        speechRecognizer.destroy();
        super.onDestroy();
    }

    private void listen() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizer.startListening(intent);
        // The client hears ready only after startListening has been called.
        reply("ready");
    }

    private void reply(String text) {
        if (replyMessenger != null) {
            try {
                replyMessenger.send(Message.obtain(null, 0, text));
            } catch (RemoteException e) {
                Log.d(TAG, "Reply not delivered : " + e.getMessage());
            }
        }
    }

    @Override
    public void onResults(Bundle results) {
        reply("processing");
        ArrayList<String> words = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // The whole list of alternatives is flattened, e.g. ["Set the Timer"] gives "[set the
        // timer]", and matched by substring, so a command inside any alternative or inside any
        // longer word counts.
        String heard = words == null ? "" : words.toString().toLowerCase();
        for (String command : COMMANDS) {
            if (heard.contains(command)) {
                reply(command);
                // Only the first command in COMMANDS order is sent; "next and repeat" yields next
                // alone.
                break;
            }
        }
        // Listening restarts after each result, so a handled result ends with processing, an
        // optional command, then ready.
        listen();
    }

    @Override
    public void onError(int error) {
        // Nothing understood in time: listen again. Other errors leave the recognizer stopped.
        if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
            listen();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
