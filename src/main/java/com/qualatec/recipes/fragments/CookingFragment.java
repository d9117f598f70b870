/*
 * Drives a hands-free, step-by-step cooking screen for one recipe, whose id comes from the
 * activity's intent. A CursorLoader fetches that recipe's instructions in sequence order, and
 * showInstruction renders the step at currentInstructionIndex, swaps its image, shows a timer
 * button when the text mentions a time unit, and reads it aloud through TextToSpeech. The fragment
 * starts and binds ListenerService and talks to it through Messengers: sendMessage reports whether
 * listening should be ready, and ActivityHandler turns the service's text replies into step
 * changes, repeats or timers. prepareIcons must run after any change to the speaker, timer,
 * speaking or voice state so the toolbar icons match.
 */
package com.qualatec.recipes.fragments;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.AlarmClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.qualatec.recipes.R;
import com.qualatec.recipes.database.Contract;
import com.qualatec.recipes.services.ListenerService;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CookingFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, TextToSpeech.OnInitListener, View.OnClickListener {

    private static final String TAG = CookingFragment.class.getSimpleName();

    private static final int RECIPE_LOADER = 0;
    /**
     * Read from the "recipeId" intent extra in onViewCreated; while it stays null the loader is
     * never started and no step is shown.
     */
    String recipeId;
    private View before;
    private View after;
    private ImageView recipeImage;
    private TextView recipeContentView;
    private View hider;
    /**
     * Owned by the loader; positioned with moveToPosition for each step, so it is only valid
     * between onLoadFinished and onLoaderReset.
     */
    private Cursor instructionCursor;

    /**
     * Row count of the loaded cursor; the bounds for currentInstructionIndex are 0 to
     * instructionsCount - 1.
     */
    private int instructionsCount;

    private TextToSpeech tts;
    /**
     * The trimmed text of the step on screen; it is both what gets spoken and what setTimer
     * parses.
     */
    private String currentInstruction;
    private LinearLayout tourLayout;

    private int isVoiceActive = 0; //0-No, 1-Active, 2-processing command

    private ImageView microphone;

    /**
     * Zero-based position of the step on screen; populateData resets it to 0 on every load.
     */
    private int currentInstructionIndex = 0;
    /**
     * Set by showInstruction when the step text contains a time unit; gates both the timer icon
     * and setTimer.
     */
    private boolean isTimerAvailable = false;
    /**
     * When false, speakInstruction says nothing and the repeat button is hidden.
     */
    private boolean isSpeakerActive = true;

    private ImageView volume;
    private ImageView recipeTimer;
    private ImageView repeat;

    /**
     * Makes the voice help toast appear only on the first successful mic tap during this
     * fragment's life.
     */
    private boolean isVoiceTurnedFirstTime = true;

    /**
     * Mirrors the TextToSpeech progress callbacks; while true the mic shows as off and sendMessage
     * reports "not ready".
     */
    private boolean isSpeaking;


    @Override
    public void onClick(View v) {
        // One listener serves the four toolbar icons, dispatched by view id.
        switch (v.getId()) {
            case R.id.recipeTimer:
                setTimer();
                break;
            case R.id.mic:
                if (requestRecordAudioPermission()) {
                    // Toggles between off (0) and active (1); if the state was 2 (processing), a
                    // tap also sets it to 0. When permission has to be requested the tap does
                    // nothing, so the user must tap again once it is granted.
                    isVoiceActive = isVoiceActive == 0 ? 1 : 0;
                    if (isVoiceTurnedFirstTime) {
                        Toast toast = Toast.makeText(getActivity(), R.string.voice_instruction_text, Toast.LENGTH_LONG);
                        // Getting a reference to TextView of Toast
                        if (toast.getView() != null && ((LinearLayout) toast.getView()).getChildAt(0) instanceof TextView) {
                            ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                        toast.show();
                        isVoiceTurnedFirstTime = false;
                    }

                    // Tells the service the new listening state before the icons are refreshed.
                    sendMessage();
                    prepareIcons();
                }
                break;
            case R.id.volume:
                // Muting also cuts off the current utterance, while unmuting does not replay it;
                // the repeat icon does that.
                isSpeakerActive = !isSpeakerActive;
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                prepareIcons();
                break;
            case R.id.repeat:
                Log.d(TAG, "Speak called from repeat");
                speakInstruction();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cooking, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only read the id when the intent carries extras; otherwise recipeId stays null.
        if (getActivity().getIntent().getExtras() != null) {
            recipeId = getActivity().getIntent().getStringExtra("recipeId");
        }
        //start ListenerService
        mServiceIntent = new Intent(getActivity(), ListenerService.class);
        // The service is also bound in onStart, which keeps it alive after onPause calls
        // stopService, until onStop unbinds.
        getActivity().startService(mServiceIntent);

        hider = view.findViewById(R.id.hider);
        before = view.findViewById(R.id.before);
        after = view.findViewById(R.id.after);
        recipeContentView = (TextView) view.findViewById(R.id.recipeContent);
        recipeTimer = (ImageView) view.findViewById(R.id.recipeTimer);
        recipeImage = (ImageView) view.findViewById(R.id.recipeImage);
        tourLayout = (LinearLayout) view.findViewById(R.id.tour_cooking_layout);
        repeat = (ImageView) view.findViewById(R.id.repeat);
        volume = (ImageView) view.findViewById(R.id.volume);
        microphone = (ImageView) view.findViewById(R.id.mic);

        recipeTimer.setOnClickListener(this);
        repeat.setOnClickListener(this);
        volume.setOnClickListener(this);
        microphone.setOnClickListener(this);

        prepareIcons();

        // The loader needs a recipe id for its selection argument.
        if (recipeId != null && getActivity() != null) {
            getLoaderManager().initLoader(RECIPE_LOADER, null, this);
        }
        before.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first step; for example, at index 0 a tap does nothing.
                if (currentInstructionIndex > 0) {
                    currentInstructionIndex = currentInstructionIndex - 1;
                    showInstruction();
                }
            }
        });
        after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With 5 steps the index can reach 4 at most, so a tap at 4 does nothing.
                if (currentInstructionIndex < instructionsCount - 1) {
                    currentInstructionIndex = currentInstructionIndex + 1;
                    showInstruction();
                }
            }
        });
        // onInit on this fragment runs once the engine is ready and speaks the current step if the
        // screen is on.
        tts = new TextToSpeech(getActivity(), this);
        tts.setSpeechRate(0.8f);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String s) {
                speaking(true);
            }

            @Override
            public void onDone(String s) {
                speaking(false);
            }

            // The engine calls onStart and onDone on its own thread, so the work goes to the UI thread.
            private void speaking(final boolean speaking) {
                if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isSpeaking = speaking;
                        // The service is only told about speaking changes while voice control is
                        // active, so it stops listening while the app talks and resumes when it
                        // finishes.
                        if (isVoiceActive == 1) {
                            sendMessage();
                            prepareIcons();
                        }
                    }
                });
            }

            @Override
            public void onError(String s) {

            }
        });
        //If Build version is 24 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the configuration holds a locale list; the first entry is the user's
            // preferred language.
            tts.setLanguage(getContext().getResources().getConfiguration().getLocales().
                    get(0));
        } else {
            tts.setLanguage(getContext().getResources().getConfiguration().locale);
        }

    }

    /**
     * Reacts to the same four service replies as ActivityHandler, but not to "repeat" or "timer".
     */
    private class HandlerReplyMsg extends Handler {

        public HandlerReplyMsg(CookingFragment cookingFragment) {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String recdMessage = msg.obj.toString();

            if (recdMessage.equals("next")) {
                isVoiceActive = 1;
                prepareIcons();
                nextSlide();
            } else if (recdMessage.equals("previous")) {
                isVoiceActive = 1;
                prepareIcons();
                previousSlide();
            } else if (recdMessage.equals("processing")) {
                isVoiceActive = 2;
                prepareIcons();
            } else if (recdMessage.equals("ready")) {
                isVoiceActive = 1;
                prepareIcons();
            }
        }
    }

    /**
     * Receives the service's replies, given as text in msg.obj: "next" and "previous" move a step,
     * "processing" and "ready" set the mic state, "repeat" speaks again and "timer" starts a
     * timer. Any other text is ignored.
     */
    class ActivityHandler extends Handler {

        private final WeakReference<Activity> mActivity;

        public ActivityHandler(Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String recdMessage = msg.obj.toString();

            if (recdMessage.equals("next")) {
                isVoiceActive = 1;
                prepareIcons();
                nextSlide();
            } else if (recdMessage.equals("previous")) {
                isVoiceActive = 1;
                prepareIcons();
                previousSlide();
            } else if (recdMessage.equals("processing")) {
                isVoiceActive = 2;
                prepareIcons();
            } else if (recdMessage.equals("ready")) {
                isVoiceActive = 1;
                prepareIcons();
            } else if (recdMessage.equals("repeat")) {
                Log.d(TAG, "Speak called from repeat command");
                speakInstruction();
            } else if (recdMessage.equals("timer")) {
                setTimer();
            }
        }
    }

    /**
     * Created from the service's binder on connection; it is only used while isBound is true.
     */
    Messenger msgService;
    /**
     * Set by the connection callbacks and cleared in onStop, so sendMessage is a no-op unless the
     * service is bound.
     */
    boolean isBound;
    Intent mServiceIntent;

    //create a connection to service
    ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isBound = true;
            msgService = new Messenger(service);
        }
    };

    /**
     * Posts the current listening state to the bound service, with a fresh reply Messenger so the
     * service can answer this fragment.
     */
    public void sendMessage() {
        if (isBound) {
            try {
                //ready or processing
                Message msg = Message.obtain(null, isVoiceActive == 1 && !isSpeaking ? 1 : 2, 1, 1);
                // Replies arrive on this handler, which runs its actions on this fragment's fields
                // and views.
                msg.replyTo = new Messenger(new ActivityHandler(getActivity()));
                msgService.send(msg); //send data to service
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //connect with service
        getActivity().bindService(new Intent(getActivity(), ListenerService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unbinding only when bound avoids unbinding a connection that never completed.
        if (isBound) {
            //disconnect from service
            getActivity().unbindService(connection);
            isBound = false;
        }
    }

    /**
     * Same bounds check as the "after" button, used by the "next" voice command.
     */
    void nextSlide() {
        if (currentInstructionIndex < instructionsCount - 1) {
            currentInstructionIndex = currentInstructionIndex + 1;
            showInstruction();
        }
    }

    /**
     * Same bounds check as the "before" button, used by the "previous" voice command.
     */
    void previousSlide() {
        if (currentInstructionIndex > 0) {
            currentInstructionIndex = currentInstructionIndex - 1;
            showInstruction();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After 5 seconds the tour overlay fades out over 3 seconds, and it is then made invisible
        // so it no longer covers the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tourLayout.animate().alpha(0).setDuration(3000).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    tourLayout.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                        }
                    });
                }

            }
        }, 5 * 1000);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects this recipe's rows and sorts by sequence as an integer, so a step with sequence
        // "10" comes after "9" instead of after "1".
        return new CursorLoader(getActivity(), Contract.Instruction.CONTENT_URI,
                Contract.Instruction.PROJECTION,
                "recipeId=?",
                new String[]{recipeId},
                "CAST(sequence AS INTEGER)");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (data != null) {
            populateData(data);
        }
    }

    /**
     * Keeps the cursor, records its size and starts again at the first step; an empty result
     * leaves the screen unchanged.
     */
    private void populateData(Cursor instructionData) {
        this.instructionCursor = instructionData;
        getActivity().setTitle("Back To Instructions");
        instructionsCount = instructionData.getCount();
        currentInstructionIndex = 0;
        if (instructionData.getCount() > 0) {
            instructionCursor.moveToFirst();
            showInstruction();
        }

    }


    /**
     * Renders the step at currentInstructionIndex, picks its text size and timer icon, then speaks
     * it; callers must keep the index inside the cursor's range.
     */
    private void showInstruction() {
        if (currentInstructionIndex < instructionsCount) {
            // Cuts off the previous step's speech before the new one is shown.
            tts.stop();
            instructionCursor.moveToPosition(currentInstructionIndex);
            changeImage(instructionCursor
                    .getString(instructionCursor
                            .getColumnIndex("image")));
            currentInstruction = instructionCursor
                    .getString(instructionCursor.getColumnIndex("instruction")).trim();
            // Long text gets a smaller font; for example, a 200-character step is shown at 18 and
            // a 60-character one at 28.
            if (currentInstruction.length() > 150) {
                recipeContentView.setTextSize(18);
            } else {
                recipeContentView.setTextSize(28);
            }
            recipeContentView.setText(currentInstruction);

            // A plain substring match, so "minutes" is also matched by "mins" and any word
            // containing these letters shows the timer.
            if (currentInstruction.contains("mins") || currentInstruction.contains("hours")
                    || currentInstruction.contains("secs") || currentInstruction.contains("minutes") ||
                    currentInstruction.contains("seconds")) {

                isTimerAvailable = true;
                recipeTimer.setVisibility(View.VISIBLE);
                //Show Timer

            } else {
                isTimerAvailable = false;
                recipeTimer.setVisibility(View.INVISIBLE);
            }
            // prepareIcons sets the timer icon to GONE when no timer applies, overriding the
            // INVISIBLE just set.
            prepareIcons();

            Log.d(TAG, "Speak called from showInstruction()");
            speakInstruction();

        }

    }

    /**
     * Fades the hider overlay in over 1 second, loads the new image after 2 seconds behind it,
     * then fades it out over 1 second.
     */
    private void changeImage(final String url) {
        hider.animate().alpha(1.0f).setDuration(1 * 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed task can fire after the fragment has detached, so it is skipped when
                // there is no activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.with(getActivity()).load(url).into(recipeImage);
                            hider.animate().alpha(0.0f).setDuration(1 * 1000);
                        }
                    });

                }
            }
        }, 2 * 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Stop any speech still playing on resume.
        if (tts.isSpeaking()) {
            tts.stop();
        }


    }

    /**
     * Speaks currentInstruction with QUEUE_FLUSH, which drops anything still queued, unless the
     * speaker is muted or the fragment is detached.
     */
    private void speakInstruction() {
        Log.d(TAG, "speakInstruction");
        if (isSpeakerActive && getActivity() != null) {
            // On older APIs the utterance id has to be in this map for the progress listener to
            // get onStart and onDone.
            speechMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, currentInstruction);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Bundle params = new Bundle();
                params.putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "");
                // From API 21 the last argument is the utterance id passed to the progress
                // listener.
                tts.speak(currentInstruction, TextToSpeech.QUEUE_FLUSH, params, currentInstruction);
            } else {
                tts.speak(currentInstruction, TextToSpeech.QUEUE_FLUSH, speechMap);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (tts != null) {
            tts.stop();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true);

    }

    @Override
    public void onDestroy() {
        // shutdown releases the engine; tts must not be used after this.
        super.onDestroy();
        tts.stop();
        tts.shutdown();
        if (getActivity() != null) {
            getActivity().stopService(mServiceIntent);
        }
    }

    @Override
    public void onPause() {
        // Speech stops when the screen leaves the foreground; the service's started state ends
        // here, while the binding keeps it alive until onStop.
        super.onPause();
        tts.stop();
        Log.d(TAG, "onPause");
        if (getActivity() != null) {
            getActivity().stopService(mServiceIntent);
        }
    }

    //Check for audio permission
    private boolean requestRecordAudioPermission() {
        //check API version, do nothing if API version < 23!
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permission = Manifest.permission.RECORD_AUDIO;

            // The permission check only runs from API 23, where audio recording needs a runtime
            // grant.
            if (getActivity().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                // No explanation needed, we can request the permission.
                requestPermissions(new String[]{permission}, 101);
                // Returning false makes the mic tap do nothing; the grant result comes back
                // asynchronously under request code 101.
                return false;

            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.cooking_menu, menu);

    }

    /**
     * Maps the state fields to icons: speaker on or off, timer shown or GONE, and the mic as off
     * while speaking or for state 0, listening for 1, and processing for 2.
     */
    public void prepareIcons() {
        if (isSpeakerActive) {
            volume.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_volume_up_white_24dp));
            repeat.setVisibility(View.VISIBLE);
        } else {
            volume.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_volume_off_white_24dp));
            repeat.setVisibility(View.INVISIBLE);
        }
        if (isTimerAvailable) {
            recipeTimer.setVisibility(View.VISIBLE);
        } else {
            recipeTimer.setVisibility(View.GONE);
        }
        if (isSpeaking) {
            microphone.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_mic_off_white_24dp));
        } else {
            switch (isVoiceActive) {
                case 0:
                    microphone.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_mic_off_white_24dp));
                    break;
                case 1:
                    microphone.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_mic_white_24dp));
                    break;
                case 2:
                    microphone.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_settings_voice_white_24dp));
                    break;
            }
        }
    }

    /**
     * Parameters for the pre-Lollipop speak call; speakInstruction rewrites its utterance id
     * before each call.
     */
    HashMap<String, String> speechMap = new HashMap<>();

    /**
     * Starts the system timer for the current step, with its length taken from the first number in
     * the text and the word after it.
     */
    private void setTimer() {
        if (tts.isSpeaking()) {
            tts.stop();
        }
        if (isTimerAvailable) {
            int minutes = 0;
            // Keeps only digit runs, split by spaces; for example, "Simmer 5 to 10 minutes"
            // becomes " 5 10 ".
            String time = currentInstruction.replaceAll("[^0-9]+", " ");
            if (!TextUtils.isEmpty(time.trim())) {
                // With several numbers the first wins, so the example gives 5; a single number is
                // parsed directly, and no number leaves 0.
                String[] multipleValues = time.trim().split(" ");
                if (multipleValues.length > 1) {
                    minutes = Integer.parseInt(multipleValues[0]);
                } else {
                    minutes = Integer.parseInt(time.trim());
                }
            }
            // Any instruction containing "few" uses 2, replacing a number found in the text.
            if (currentInstruction.contains("few")) {
                minutes = 2;
            }
            // The word after the number gives its unit: hours or seconds, else minutes.
            String unit = currentInstruction.replaceFirst("^[^0-9]*[0-9]*\\s*", "");
            // Only a leading "hour" or "sec" changes the unit, so the example stays in minutes: 5
            // × 60 = 300 seconds, while "Bake 2 hours" gives 7200.
            int seconds = minutes * (unit.startsWith("hour") ? 3600 : unit.startsWith("sec") ? 1 : 60);
            Toast.makeText(getActivity(), "Setting timer..", Toast.LENGTH_SHORT).show();
            // EXTRA_SKIP_UI asks the clock app to start the timer without showing its own screen.
            Intent i = new Intent(AlarmClock.ACTION_SET_TIMER);
            i.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
            i.putExtra(AlarmClock.EXTRA_MESSAGE, "Recipe Timer");
            // The timer takes its length in seconds.
            i.putExtra(AlarmClock.EXTRA_LENGTH, seconds);
            startActivity(i);
        }
    }

    @Override
    public void onInit(int status) {
        // The init status is not checked; the step is spoken only while the device is interactive,
        // through isInteractive from API 20 and isScreenOn before it.
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (powerManager.isInteractive()) {
                speakInstruction();

            }
        } else {
            if (powerManager.isScreenOn()) {
                speakInstruction();
            }
        }


    }
}
