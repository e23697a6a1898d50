/*
 * Robolectric tests of the record dialog, opened with no sample saved. A fake microphone source
 * hands VOICE to the recording thread once per take and silence after that, and a latch lets the
 * test wait for that read. The main looper clock is then advanced to check the five-second auto
 * stop and the WAV written.
 */
package com.jallevan.voicepiano;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 4 (without a recording), 5, 6 and 7: the record dialog.
 */
public class RecordDialogTest extends ScreenTest {
    /**
     * Eight bytes, which is four 16-bit samples.
     */
    private static final byte[] VOICE = {10, 0, 20, 0, -10, -1, 5, 0};
    /**
     * Volatile because the recording thread reads it while the test thread swaps it. A count of 0
     * makes the source return silence, so nothing is heard before a take.
     */
    private volatile CountDownLatch heard = new CountDownLatch(0);

    @Before
    public void openPianoWithoutRecording(){
        // each take hears VOICE, then silence
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(final byte[] data, final int offset, final int size, final boolean isBlocking) {
                // Once the latch has fired, each later read of this take returns 0 bytes, so the
                // file holds VOICE exactly once.
                if (heard.getCount() == 0) {
                    return 0;
                }
                System.arraycopy(VOICE, 0, data, offset, VOICE.length);
                heard.countDown();
                return VOICE.length;
            }
        });
        openPiano();
    }

    /** Taps REC and waits until the recording thread has heard VOICE. */
    private void startTake() throws Exception {
        // A fresh latch of one arms the source for this take's single VOICE read.
        heard = new CountDownLatch(1);
        tap(R.id.dialog_rec_btn);
        assertTrue(heard.await(5, TimeUnit.SECONDS));
    }

    private boolean isRecording(){
        // The REC button's checked state shows as selected, so selected means recording.
        return view(R.id.dialog_rec_btn).isSelected();
    }

    @Test
    public void recRecordsFiveSecondsIntoAWav() throws Exception {
        assertTrue(view(R.id.rec_dialog).isShown());
        assertFalse(view(R.id.piano).isShown());
        startTake();
        // At 4999 ms the take still runs; the extra 1 ms reaches 5000 ms and stops it.
        ShadowLooper.idleMainLooper(4999, TimeUnit.MILLISECONDS);
        assertTrue(isRecording());
        assertFalse(view(R.id.dialog_ok).isShown());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertFalse(isRecording());
        assertTrue(view(R.id.dialog_ok).isShown());
        // Expected file: the 44-byte header with RIFF size 36 + 8 = 44, byte rate 44100 × 2 =
        // 88200, block align 2, 16 bits, then data size 8 and VOICE.
        ByteBuffer wav = ByteBuffer.allocate(44 + VOICE.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + VOICE.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(VOICE.length).put(VOICE);
        assertArrayEquals(wav.array(), Files.readAllBytes(sampleFile().toPath()));
    }

    @Test
    public void aSecondTapEndsTheTakeThenPlayPlaysItAndOkShowsThePiano() throws Exception {
        startTake();
        tap(R.id.dialog_rec_btn);
        assertFalse(isRecording());
        tap(R.id.dialog_play_btn);
        assertEquals(1, playedRates().size());
        tap(R.id.dialog_ok);
        assertTrue(view(R.id.piano).isShown());
        assertFalse(view(R.id.rec_dialog).isShown());
    }

    @Test
    public void anEarlierTakesAutoStopDoesNotEndTheNextAndBackShowsThePiano() throws Exception {
        startTake();
        tap(R.id.dialog_rec_btn);
        // The first take's five-second stop falls 2000 ms into the second take, after the next
        // 3000 ms of idling, so the second take must still be recording then.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        startTake();
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(isRecording());
        tap(R.id.dialog_rec_btn);
        tap(R.id.dialog_back);
        assertTrue(view(R.id.piano).isShown());
        assertFalse(view(R.id.rec_dialog).isShown());
    }
}
