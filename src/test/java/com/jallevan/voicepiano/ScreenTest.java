/*
 * Base for the screen tests: it launches MainActivity through Robolectric and drains the main
 * looper after each action, so posted work and fragment changes have happened before a check.
 * Helpers find views, tap, send touches, and read back the rates at which SoundEngine's pool
 * played the sample file.
 */
package com.jallevan.voicepiano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.jallevan.voicepiano.fragments.PianoFragment;
import com.wa.common.SoundEngine;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches the app as a user does and reads what it shows and plays.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    protected MainActivity activity;

    protected void launch(){
        // setup runs the activity through create, start and resume, and the idle then runs its
        // pending main-thread work.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    protected void openPiano(){
        launch();
        tap(R.id.start);
    }

    protected void idle(){
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends View> T view(final int id){
        return activity.findViewById(id);
    }

    protected void tap(final int id){
        // performClick runs the view's click listener directly, and the idle after it applies any
        // fragment change it makes.
        view(id).performClick();
        idle();
    }

    protected File sampleFile(){
        return new File(activity.getExternalFilesDir(null), PianoFragment.USER_SAMPLE_FILENAME);
    }

    /** Rates at which the sample file was played so far. */
    protected List<Float> playedRates(){
        List<Float> rates = new ArrayList<>();
        // Reads the private soundPool field of the SoundEngine singleton and takes its Robolectric
        // shadow, which records each play.
        ShadowSoundPool shadow = Shadow.extract(ReflectionHelpers.getField(SoundEngine.getInstance(), "soundPool"));
        // Only plays of the sample file's absolute path count, in the order they were played.
        for (ShadowSoundPool.Playback playback : shadow.getPathPlaybacks(sampleFile().getAbsolutePath())) {
            rates.add(playback.rate);
        }
        return rates;
    }

    /** Sends a touch on the screen with one finger per point, finger i having pointer id i. */
    protected void touch(final int action, final float[]... points){
        int[] ids = new int[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Fixed times, pointer ids 0..n-1, and precision 1; the event goes through the activity's
        // dispatch, as a real touch would.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points.length, ids, coords, 0, 1, 1, 0, 0, 0, 0));
        idle();
    }
}
