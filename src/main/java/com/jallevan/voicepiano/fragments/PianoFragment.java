/*
 * Turns a 17-key on-screen keyboard into a multi-touch instrument that replays one recorded voice
 * sample at different pitches. Touches on an overlay view are shifted into screen coordinates and
 * matched against the key views by getKeyIndex. The resulting key indices drive pressKey and
 * releaseKey, which tint the key and call SoundEngine. keysStates is shared across the touch
 * phases, so a key is pressed once per hold and released once no finger covers it. A record dialog
 * writes the sample with AudioRecorder to the app's external files directory and loads it into
 * SoundEngine. initViews must run before any touch, click or check callback, because they all use
 * the arrays and views it fills.
 */
package com.jallevan.voicepiano.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.jallevan.voicepiano.R;
import com.wa.common.AudioRecorder;
import com.wa.common.InteractiveImageView;
import com.wa.common.InterstitialFragment;
import com.wa.common.SoundEngine;

import java.io.File;
import java.util.Arrays;

public class PianoFragment extends InterstitialFragment implements View.OnTouchListener, InteractiveImageView.OnCheckedListener,
        InteractiveImageView.OnClickListener{

    public static final String USER_SAMPLE_FILENAME = "user_rec.wav";
    public static final String LOG_TAG = PianoFragment.class.getSimpleName();

    /**
     * allKeys is indexed like keysId, in pitch order, while blackKeys and whiteKeys are indexed by
     * the number in their layout id names.
     */
    private ImageView[] blackKeys, whiteKeys, allKeys;
    /**
     * One flag per allKeys index, true while that key counts as held; every touch phase in onTouch
     * reads and updates it.
     */
    private boolean [] keysStates;
    private int [] keysId;

    /**
     * Screen position of the touch overlay's top-left corner, added to MotionEvent's view-relative
     * coordinates so they can be compared with getLocationOnScreen bounds.
     */
    private float x0, y0;

    private View recDialog;
    private InteractiveImageView recDialogRec, recDialogBack, recDialogOk, recDialogPlay, recDialogOpenBtn;
    private View touch;
    private View pianoView;
    private boolean isRecording = false;

    /**
     * Posted by startRecord as the time limit; the isRecording check makes it do nothing if
     * recording was already stopped by hand.
     */
    private Runnable stopRecRunnable = new Runnable() {
        @Override
        public void run() {
            if(isRecording) {
                recDialogRec.setChecked(false, true);
            }
        }
    };

    /**
     * Maps a screen point to a keysId index, or -1 when no key contains it. Black keys are tested
     * first, so where a black key lies over a white key the black one wins; the hit view's id is
     * then searched in keysId to get its pitch-order position.
     */
    private int getKeyIndex(final float x, final float y){
        int i, k;

        for (i = 0; i < blackKeys.length; i++) {
            if (isViewContains(blackKeys[i], (int) x, (int) y)) {
                for (k = 0; k < keysId.length; k++) {
                    if (keysId[k] == blackKeys[i].getId()) {
                        return k;
                    }
                }
            }
        }
        for (i = 0; i < whiteKeys.length; i++) {
            if (isViewContains(whiteKeys[i], (int) x, (int) y)) {
                for (k = 0; k < keysId.length; k++) {
                    if (keysId[k] == whiteKeys[i].getId()) {
                        return k;
                    }
                }
            }
        }

        return -1;
    }

    private void pressKey(final int index){
        // A semi-transparent black tint marks the key as pressed; releaseKey clears it with a
        // transparent filter.
        allKeys[index].setColorFilter(0x77000000);
        Log.d(LOG_TAG, "pressKey: " + index);
        // one semitone per key, key 7 plays the sample at its original pitch
        float pitch = (float)Math.pow(2.0, (index - 7) / 12.0f);
        // The pitch computed above runs from 2^(-7/12) ≈ 0.667 at index 0 to 2^(9/12) ≈ 1.682 at
        // index 16. The engine's current sound is stopped before the new pitch is set and played.
        SoundEngine.getInstance().cStopSound();
        SoundEngine.getInstance().cSetPitch(pitch);
        SoundEngine.getInstance().cPlaySound();
    }

    private void releaseKey(final int index){
        allKeys[index].setColorFilter(Color.TRANSPARENT);
        Log.d(LOG_TAG, "releaseKey: " + index);
    }

    private void startRecord(final int recTimeMS){
        isRecording = true;
        // Cancel any pending stop timer so one left from an earlier take cannot end this recording
        // early.
        recDialog.removeCallbacks(stopRecRunnable);
        // Same path that stopRecording and onViewCreated load from, so a new take replaces the
        // saved sample.
        AudioRecorder.getInstance().startRecording(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/" + USER_SAMPLE_FILENAME);
        // View.postDelayed runs the stop on the UI thread after recTimeMS milliseconds.
        recDialog.postDelayed(stopRecRunnable, recTimeMS);
    }

    private void stopRecording(){
        isRecording = false;
        AudioRecorder.getInstance().stopRecordingAndGetResult();
        SoundEngine.getInstance().cStopSound();
        // Reload the file just written so the keys play the new recording.
        SoundEngine.getInstance().cLoadSound(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/" + USER_SAMPLE_FILENAME);
    }

    @Override
    public void onChecked(final View v, final boolean isChecked) {
        switch (v.getId()){
            case R.id.rec_dialog_open:
                if(isChecked){
                    recDialog.setVisibility(View.VISIBLE);
                }else{
                    recDialog.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.dialog_rec_btn:
                if(isChecked){
                    // Recording is capped at 5000 ms by stopRecRunnable.
                    startRecord(5000);
                }else{
                    // OK appears only after a take has finished, so the user can confirm it and
                    // return to the piano.
                    recDialogOk.setVisibility(View.VISIBLE);
                    stopRecording();
                }
        }
    }

    public void initViews(final View view){

        pianoView = view.findViewById(R.id.piano);

        recDialogBack = (InteractiveImageView)view.findViewById(R.id.dialog_back);
        recDialogOk = (InteractiveImageView)view.findViewById(R.id.dialog_ok);
        recDialogRec = (InteractiveImageView)view.findViewById(R.id.dialog_rec_btn);
        recDialogPlay = (InteractiveImageView)view.findViewById(R.id.dialog_play_btn);
        recDialogBack.setOnClickListener(this);
        recDialogOk.setOnClickListener(this);
        recDialogRec.setOnCheckedListener(this);
        recDialogPlay.setOnClickListener(this);
        recDialogOk.setVisibility(View.INVISIBLE);

        recDialog = view.findViewById(R.id.rec_dialog);
        recDialog.setVisibility(View.INVISIBLE);

        touch = view.findViewById(R.id.touch);
        touch.setOnTouchListener(this);
        recDialogOpenBtn = (InteractiveImageView)view.findViewById(R.id.rec_dialog_open);
        recDialogOpenBtn.setOnClickListener(this);

        // The listener is never removed, so x0 and y0 are refreshed on every layout pass and
        // follow the overlay if it moves.
        touch.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                touch.getLocationOnScreen(location);
                x0 = location[0];
                y0 = location[1];
                Log.d(LOG_TAG, "x0: " + x0 + "; y0: " + y0);
            }
        });

        blackKeys = new ImageView[7];
        whiteKeys = new ImageView[10];

        // Key views are found by building the names black_key_0 to black_key_6 and white_key_0 to
        // white_key_9 at runtime.
        for (int i = 0; i < blackKeys.length; i++) {
            int id = getActivity().getResources().
                    getIdentifier("black_key_" + i, "id", getActivity().getPackageName());
            blackKeys[i] = (ImageView) view.findViewById(id);
        }

        for (int i = 0; i < whiteKeys.length; i++) {
            int id = getActivity().getResources().
                    getIdentifier("white_key_" + i, "id", getActivity().getPackageName());
            whiteKeys[i] = (ImageView) view.findViewById(id);
        }

        keysStates = new boolean[17];
        Arrays.fill(keysStates, false);
        // keysId sets the pitch order: indices 4 and 5, and also 11 and 12, are adjacent white
        // keys with no black key between them, so in pressKey they are one semitone apart.
        keysId = new int[17];
        keysId[0] = R.id.white_key_0;
        keysId[1] = R.id.black_key_0;
        keysId[2] = R.id.white_key_1;
        keysId[3] = R.id.black_key_1;
        keysId[4] = R.id.white_key_2;
        keysId[5] = R.id.white_key_3;
        keysId[6] = R.id.black_key_2;
        keysId[7] = R.id.white_key_4;
        keysId[8] = R.id.black_key_3;
        keysId[9] = R.id.white_key_5;
        keysId[10] = R.id.black_key_4;
        keysId[11] = R.id.white_key_6;
        keysId[12] = R.id.white_key_7;
        keysId[13] = R.id.black_key_5;
        keysId[14] = R.id.white_key_8;
        keysId[15] = R.id.black_key_6;
        keysId[16] = R.id.white_key_9;

        // Matched by id so that allKeys[i] is the view for keysId[i], letting pressKey and
        // releaseKey tint keys by pitch index.
        allKeys = new ImageView[17];
        for (int i = 0; i < allKeys.length; i++){
            for (int j = 0; j < blackKeys.length; j++){
                if(blackKeys[j].getId() == keysId[i]){
                    allKeys[i] =  blackKeys[j];
                }
            }
            for (int j = 0; j < whiteKeys.length; j++){
                if(whiteKeys[j].getId() == keysId[i]){
                    allKeys[i] =  whiteKeys[j];
                }
            }
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

        // With a saved sample the piano opens directly; without one the record dialog is shown
        // first, so the keys have a sample to play.
        File file = new File(getActivity().getExternalFilesDir(null).getAbsolutePath() + "/" + USER_SAMPLE_FILENAME);
        if(file.exists()){
            SoundEngine.getInstance().cLoadSound(file.getAbsolutePath());
            recDialog.setVisibility(View.INVISIBLE);
            pianoView.setVisibility(View.VISIBLE);
        } else {
            recDialog.setVisibility(View.VISIBLE);
            pianoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_piano, container, false);
    }

    /**
     * Returns true for every event, so the overlay keeps receiving the MOVE and UP events of the
     * gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int actionIndex = event.getActionIndex();
        final int action = event.getActionMasked();
        final int pointerCount = event.getPointerCount();
        float x, y;

        int thisKeyIndex;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                x = event.getX(actionIndex);
                y = event.getY(actionIndex);
                // Only the pointer that went down is checked; a key already held by another finger
                // is not pressed again.
                thisKeyIndex = getKeyIndex(x0 + x, y0 + y);
                if (thisKeyIndex != -1 && !keysStates[thisKeyIndex]) {
                    pressKey(thisKeyIndex);
                    keysStates[thisKeyIndex] = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                x = event.getX(actionIndex);
                y = event.getY(actionIndex);
                thisKeyIndex = getKeyIndex(x0 + x, y0 + y);
                if(thisKeyIndex != -1) {
                    // release only if no other finger is still on this key
                    int fingersOnThisView = 0;
                    // The lifting pointer is still part of this event, so a count of 1 means it
                    // was the only finger on the key. With two fingers on key 3 and one lifting,
                    // the count is 2 and the key stays held.
                    for(int i = 0; i < pointerCount; i++) {
                        float xi = event.getX(i);
                        float yi = event.getY(i);
                        if(getKeyIndex(x0 + xi, y0 + yi) == thisKeyIndex) {
                            fingersOnThisView += 1;
                        }
                    }
                    if(fingersOnThisView == 1){
                        keysStates[thisKeyIndex] = false;
                        releaseKey(thisKeyIndex);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // MOVE carries every pointer, so the held set is rebuilt from scratch and compared
                // with keysStates. Keys newly covered are pressed and keys no longer covered are
                // released, so sliding a finger from key 5 to key 6 releases 5 and presses 6.
                boolean [] keysStatesNew = new boolean[keysStates.length];
                Arrays.fill(keysStatesNew, false);

                for (int i = 0; i < pointerCount; i++){
                    x = event.getX(i);
                    y = event.getY(i);

                    int keyIndex = getKeyIndex(x0 + x, y0 + y);
                    if(keyIndex != - 1)
                        keysStatesNew[keyIndex] = true;

                }

                for (int i = 0; i < keysStates.length; i++){
                    if(keysStates[i] != keysStatesNew[i]){
                        if(keysStatesNew[i]) {
                            pressKey(i);
                        } else {
                            releaseKey(i);
                        }
                    }
                    keysStates[i] = keysStatesNew[i];
                }

                break;
        }
        return true;
    }

    private boolean isViewContains(View view, int rx, int ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();

        // Edges are inclusive, so a point on the border shared by two keys matches whichever key
        // getKeyIndex tests first.
        if (rx < x || rx > x + w || ry < y || ry > y + h) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.rec_dialog_open:
                recDialog.setVisibility(View.VISIBLE);
                pianoView.setVisibility(View.INVISIBLE);
                // Pitch is reset to 1 so the dialog's play button plays the sample as recorded,
                // not at the last key's pitch.
                SoundEngine.getInstance().cSetPitch(1f);
                break;
            // OK and back both just return to the piano, because stopRecording has already loaded
            // the new sample.
            case R.id.dialog_ok:
            case R.id.dialog_back:
                recDialog.setVisibility(View.INVISIBLE);
                pianoView.setVisibility(View.VISIBLE);
                break;
            case R.id.dialog_play_btn:
                SoundEngine.getInstance().cPlaySound();
                break;
        }
    }
}
