/*
 * Launcher activity that asks for microphone access if it isn't granted yet, then shows the start
 * screen through BaseActivity's fragment swap.
 */
package com.jallevan.voicepiano;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jallevan.voicepiano.fragments.StartFragment;
import com.wa.common.BaseActivity;

/**
 * Launcher activity: asks for the microphone and opens the start screen.
 */
public class MainActivity extends BaseActivity {
    public static final String LOG_TAG = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 0);
        }
        // A saved state means the fragment manager restores the fragment already shown, so adding
        // the start screen again would duplicate it. It is kept off the back stack, so Back on it
        // leaves the activity.
        if(savedInstanceState == null){
            setFragment(StartFragment.class, null, false);
        }
    }
}
