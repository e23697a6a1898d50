/*
 * Robolectric tests of the start screen. They check which fragment fills the content view, that
 * both buttons run their pulse animations, and that the store button fires a view intent.
 */
package com.jallevan.voicepiano;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.jallevan.voicepiano.fragments.PianoFragment;
import com.jallevan.voicepiano.fragments.StartFragment;

import org.junit.Test;

/**
 * Jobs 1-3: the start screen.
 */
public class StartScreenTest extends ScreenTest {

    private Fragment shownFragment(){
        // BaseActivity puts every screen in android.R.id.content, so this is the screen on
        // display.
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private void assertPulses(final View button, final int anim){
        assertTrue(button.isShown());
        // Matching the duration of the running animation with the resource's duration checks that
        // the intended animation was started on the button.
        assertEquals(AnimationUtils.loadAnimation(activity, anim).getDuration(), button.getAnimation().getDuration());
    }

    @Test
    public void launchShowsStartScreenWithPulsingButtons(){
        launch();
        assertTrue(shownFragment() instanceof StartFragment);
        assertPulses(view(R.id.start), R.anim.scale_start_btn);
        assertPulses(view(R.id.more), R.anim.scale_more_btn);
    }

    @Test
    public void startOpensPianoAndBackReturns(){
        openPiano();
        assertTrue(shownFragment() instanceof PianoFragment);
        // The piano must have been added to the back stack, so Back pops it and the start screen
        // returns.
        activity.onBackPressed();
        idle();
        assertTrue(shownFragment() instanceof StartFragment);
    }

    @Test
    public void moreOpensMakersStorePage(){
        launch();
        tap(R.id.more);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The URL is the store developer page built by Utils.moreGames with the publisher id
        // appended as passed.
        assertEquals("https://play.google.com/store/apps/developer?id=JalleVan+Apps", intent.getDataString());
    }
}
