/*
 * Singleton that records microphone takes into memory and writes each one out as a WAV file.
 * startRecording opens an AudioRecord and starts a thread that keeps appending what it reads to
 * one shared byte buffer until the isRecording flag drops. stopRecordingAndGetResult must follow a
 * startRecording call: it clears the flag, waits for the thread, releases the recorder, then
 * writes a 44-byte header and the buffered bytes to the path given at start.
 */
package com.wa.common;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the microphone as 16-bit mono PCM at 44100 Hz on a background thread and saves the
 * take as a WAV file.
 */
public class AudioRecorder {
    public static final String LOG_TAG = AudioRecorder.class.getSimpleName();
    private static final int SAMPLE_RATE = 44100;

    private static AudioRecorder instance;

    private AudioRecord audioRecord;
    private Thread recordingThread;
    /**
     * Volatile so the recording thread sees the flag cleared by the stopping thread and its loop
     * ends.
     */
    private volatile boolean isRecording = false;
    /**
     * Reused for every take and reset at each start; the stopping thread reads it only after
     * joining the writer thread.
     */
    private final ByteArrayOutputStream samples = new ByteArrayOutputStream();
    private String path;

    public static synchronized AudioRecorder getInstance(){
        if(instance == null){
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void startRecording(final String path){
        this.path = path;
        // The thread reads in chunks of this minimum size, which is also the record buffer size.
        final int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        samples.reset();
        // Set before the thread starts so its loop doesn't see false and exit at once.
        isRecording = true;
        audioRecord.startRecording();
        recordingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                while (isRecording) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    // A read can return 0 or a negative error code; only positive counts add
                    // bytes.
                    if (read > 0) {
                        samples.write(buffer, 0, read);
                    }
                }
            }
        }, LOG_TAG);
        recordingThread.start();
    }

    /** Stops the recording and saves the take as a WAV file at the path it was started with. */
    public String stopRecordingAndGetResult(){
        isRecording = false;
        try {
            // Joining first lets the last read finish, so the buffer is complete and the recorder
            // is idle before stop and release.
            recordingThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();

        int dataSize = samples.size();
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own 8 bytes: 44 - 8 = 36 header bytes plus the
        // data, so 8 data bytes give 44.
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        // fmt chunk: PCM, mono, sample rate, byte rate, block align, bits per sample
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        // A write failure is only logged; the path is returned either way.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(header.array());
            samples.writeTo(out);
        } catch (IOException e) {
            Log.e(LOG_TAG, "stopRecordingAndGetResult: can't write " + path, e);
        }
        return path;
    }
}
