/*
 * Robolectric tests of the piano screen, opened with a sample file already saved. They drive the
 * keyboard with made-up multi-finger touches, read pressed keys from each key's colour filter, and
 * compare the rates at which SoundEngine played the sample with a semitone scale of 17 keys.
 */
package com.jallevan.voicepiano;

import static org.junit.Assert.*;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jallevan.voicepiano.fragments.PianoFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 4 (with a recording saved), 8 and 9: the piano.
 */
public class PianoScreenTest extends ScreenTest {
    /**
     * Pointer index shifted into the action bits, so ACTION_POINTER_DOWN or UP combined with this
     * refers to the second finger, and FINGER_2 to the third.
     */
    private static final int FINGER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    private static final int FINGER_2 = 2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    @Before
    public void openPianoWithSavedRecording() throws Exception {
        // An empty file is enough for the piano to open without the record dialog.
        new FileOutputStream(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                PianoFragment.USER_SAMPLE_FILENAME)).close();
        openPiano();
    }

    /** Screen point at the centre of a key. */
    private float[] key(final int id){
        View key = view(id);
        int[] l = new int[2];
        key.getLocationOnScreen(l);
        // Adds half the width and height to the top-left screen corner.
        return new float[]{l[0] + key.getWidth() / 2f, l[1] + key.getHeight() / 2f};
    }

    private boolean isPressed(final int id){
        // Compares with the fixed filter that the tests treat as the pressed look; a released key
        // doesn't have it.
        return new PorterDuffColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP).equals(((ImageView) view(id)).getColorFilter());
    }

    /** Rate of the key at index (0..16, left to right). */
    private static float rate(final int index){
        // Index 7 gives 2^0 = 1, the original pitch; index 0 gives 2^(-7/12), about 0.667; index
        // 16 gives 2^(9/12), about 1.682.
        return (float) Math.pow(2.0, (index - 7) / 12.0f);
    }

    @Test
    public void opensWithTheSavedSampleAndASlideAcrossPlaysEachKeyASemitoneUp(){
        assertTrue(view(R.id.piano).isShown());
        assertFalse(view(R.id.rec_dialog).isShown());
        View keyboard = view(R.id.touch);
        int[] corner = new int[2];
        keyboard.getLocationOnScreen(corner);
        // A height of 0.3 crosses every key, white and black, once from left to right.
        float y = corner[1] + keyboard.getHeight() * 0.3f;
        touch(MotionEvent.ACTION_DOWN, new float[]{corner[0], y});
        assertTrue("a touch off the keys plays nothing", playedRates().isEmpty());
        List<Float> rates = new ArrayList<>();
        for (int i = 0; i < 17; i++) {
            rates.add(rate(i));
        }
        // Moving one pixel at a time crosses each key border, so every key must be struck once, in
        // order.
        for (int x = corner[0]; x < corner[0] + keyboard.getWidth(); x++) {
            touch(MotionEvent.ACTION_MOVE, new float[]{x, y});
        }
        assertEquals(rates, playedRates());
        assertTrue(isPressed(R.id.white_key_9));
        assertFalse(isPressed(R.id.white_key_8));
        touch(MotionEvent.ACTION_UP, key(R.id.white_key_9));
        assertFalse(isPressed(R.id.white_key_9));
    }

    @Test
    public void fingersPlayTogetherAndAKeyStaysHeldWhileAFingerIsOnIt(){
        float[] white1 = key(R.id.white_key_1), white5 = key(R.id.white_key_5);
        touch(MotionEvent.ACTION_DOWN, white1);
        // Each event lists every finger still down, with ids 0, 1 and 2.
        touch(MotionEvent.ACTION_POINTER_DOWN | FINGER_1, white1, white5);
        touch(MotionEvent.ACTION_POINTER_DOWN | FINGER_2, white1, white5, white1);
        assertTrue(isPressed(R.id.white_key_1) && isPressed(R.id.white_key_5));
        // white_key_1 sits at index 2 and white_key_5 at index 9; the third finger on white_key_1
        // adds no play.
        assertEquals("a held key is not struck again", Arrays.asList(rate(2), rate(9)), playedRates());
        touch(MotionEvent.ACTION_POINTER_UP | FINGER_2, white1, white5, white1);
        touch(MotionEvent.ACTION_POINTER_UP | FINGER_1, white1, white5);
        assertFalse(isPressed(R.id.white_key_5));
        // Finger 0 still rests on white_key_1, so it stays held after the other two fingers lift.
        assertTrue(isPressed(R.id.white_key_1));
    }

    @Test
    public void recReopensTheDialogOverAHiddenPianoAtTheOriginalPitch(){
        touch(MotionEvent.ACTION_DOWN, key(R.id.white_key_9));
        tap(R.id.rec_dialog_open);
        assertTrue(view(R.id.rec_dialog).isShown());
        assertFalse(view(R.id.piano).isShown());
        tap(R.id.dialog_play_btn);
        // The held key at index 16 played first; the dialog's play plays the take at rate 1.
        assertEquals(Arrays.asList(rate(16), 1f), playedRates());
    }
}
