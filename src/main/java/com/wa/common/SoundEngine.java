package com.wa.common;

import android.media.SoundPool;

/**
 * Plays one loaded sample on a SoundPool at a settable rate.
 */
public class SoundEngine {
    public static final String LOG_TAG = SoundEngine.class.getSimpleName();

    private static SoundEngine instance;

    private final SoundPool soundPool = new SoundPool.Builder().setMaxStreams(1).build();
    private int soundId = 0;
    private int streamId = 0;
    private float pitch = 1f;

    public static synchronized SoundEngine getInstance(){
        if(instance == null){
            instance = new SoundEngine();
        }
        return instance;
    }

    /** Loads the file as the sample, unloading the one before. */
    public void cLoadSound(final String path){
        if(soundId != 0){
            soundPool.unload(soundId);
        }
        soundId = soundPool.load(path, 1);
    }

    /** Sets the rate of the next play, 1 being the original pitch. */
    public void cSetPitch(final float pitch){
        this.pitch = pitch;
    }

    public void cPlaySound(){
        streamId = soundPool.play(soundId, 1f, 1f, 1, 0, pitch);
    }

    public void cStopSound(){
        soundPool.stop(streamId);
    }
}
