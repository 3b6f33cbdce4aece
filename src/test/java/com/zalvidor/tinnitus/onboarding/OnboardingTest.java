/*
 * Checks onboarding, the tutorial in which the user sets a volume, watches an orb tour, places the
 * orb and saves the result as the MultiFlex stimulus, and checks that back cancels it from any
 * step. The first test pauses the choreographer so the orb's animation advances through frames
 * calls, sampling its position every 16 ms. The second test first sets its own stimulus and
 * modulation, then checks that back restores them and resends them to the engine.
 */
package com.zalvidor.tinnitus.onboarding;

import static com.zalvidor.tinnitus.SystemHost.click;
import static com.zalvidor.tinnitus.SystemHost.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zalvidor.tinnitus.MainActivity;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.SystemHost;
import com.zalvidor.tinnitus.customize.Orb;
import com.zalvidor.tinnitus.play.PlayScreenFragment;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.stimulus.TinnitusStimulus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest
{
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tutorialTourThenSaveGivesTheMultiFlexStimulusTheUsersEq()
    {
        // launch() opens on the first onboarding step, whose audio button starts playback.
        MainActivity activity = SystemHost.launch().get();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SystemHost.clearEngine();

        click(activity.findViewById(R.id.audio_button));
        assertTrue(engine().contains("bang start"));
        ((SeekBar) activity.findViewById(R.id.onboarding_slider)).setProgress(10);
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        click(activity.findViewById(R.id.continue_a));
        assertTrue(activity.findViewById(R.id.on_board_b).isShown());
        SystemHost.clearEngine();
        // With the choreographer paused, the tour's animation moves only through the frames calls
        // in the loop below.
        ShadowChoreographer.setPaused(true);
        click(activity.findViewById(R.id.continue_b));
        // the tour: the four corners, one orb size in from each edge, then back to the centre
        Orb orb = (Orb) activity.findViewById(R.id.orb);
        View root = (View) orb.getParent();
        // Each target lies one orb width or height in from a side of the orb's parent. For a 360
        // by 640 parent and a 40 px orb, the first target, bottom left, is (40, 600).
        float left = orb.getWidth(), right = root.getWidth() - left, top = orb.getHeight(), bottom = root.getHeight() - top;
        float[][] corners = {{left, bottom}, {right, top}, {right, bottom}, {left, top}};
        int reached = 0;
        // Over 6000 ms, or 375 frames, the corners must be reached in their listed order, each
        // within 3 px on both axes. A corner counts only after the previous one has been reached.
        for (int t = 0; t < 6000; t += 16)
        {
            SystemHost.frames(activity, 16);
            if (reached < 4 && Math.abs(orb.getX() - corners[reached][0]) < 3 && Math.abs(orb.getY() - corners[reached][1]) < 3)
                reached++;
        }
        assertEquals(4, reached);
        // The tour ends at the centre of the parent, within 3 px, and sends more than 16 engine
        // messages along the way.
        assertEquals(root.getWidth() / 2, orb.getX(), 3);
        assertEquals(root.getHeight() / 2, orb.getY(), 3);
        assertTrue(engine().toString(), engine().size() > 16);
        assertTrue(activity.findViewById(R.id.onboard_c).isShown());

        // Leaving step C hides it, and home on the next view brings step C back.
        click(activity.findViewById(R.id.continue_c));
        assertFalse(activity.findViewById(R.id.onboard_c).isShown());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.findViewById(R.id.onboard_c).isShown());
        click(activity.findViewById(R.id.continue_c));
        MenuItem save = shadowOf(activity).getOptionsMenu().findItem(R.id.action_save);
        assertTrue(save.isVisible());
        // Two seconds after save becomes visible, the tapsave hint is shown. A finger move in the
        // tspace area then removes the hint.
        SystemHost.idleFor(2000);
        assertTrue(SystemHost.texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.tapsave)));

        View tspace = activity.findViewById(R.id.tspace_container);
        long down = SystemClock.uptimeMillis();
        tspace.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, orb.getX() + 30, orb.getY() + 30, 0));
        assertFalse(SystemHost.texts(activity.getWindow().getDecorView())
                .contains(activity.getString(R.string.tapsave)));
        List<String> sent = engine();
        // The last engine message after the move sets band 15's gain. After save, that value
        // matches band 15 of the MultiFlex equalizer, which has become the current stimulus.
        String lastHigh = sent.get(sent.size() - 1);

        click(save.getActionView());
        TinnitusStimulus multiFlex = StimulusManager.getInstance().getMultiflex();
        assertSame(multiFlex, StimulusManager.getInstance().getCurrentStimulus());
        assertEquals(lastHigh, "float band15Gain " + multiFlex.getEqualizer()[15]);
        assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
    }

    @Test
    public void backOnEachStepCancelsToTheUsersOwnStimulusAndModulation()
    {
        MainActivity activity = SystemHost.launchToPlay();
        // The user's own choice is stimulus 1 with slow modulation. It is captured as own before
        // onboarding starts.
        click(activity.findViewById(R.id.right_arrow));
        SystemHost.idleFor(1000);
        click(activity.findViewById(R.id.modulation_slow_btn));
        TinnitusStimulus own = StimulusManager.getInstance().getCurrentStimulus();
        // Step 0 backs out of step A, and step 1 backs out of step B after continue_a. Step 2
        // backs out of step C after continue_b and 6000 ms for the tour.
        for (int step = 0; step < 3; step++)
        {
            shadowOf(activity).clickMenuItem(R.id.action_onboarding);
            SystemHost.idleFor(100);
            // Starting onboarding switches the engine to noise every time.
            assertTrue(engine().contains("bang select_noise"));
            if (step > 0)
                click(activity.findViewById(R.id.continue_a));
            if (step > 1)
            {
                click(activity.findViewById(R.id.continue_b));
                SystemHost.idleFor(6000);
            }
            // The record is cleared just before back, so the checks see only what back sent: the
            // user's stimulus and modulation again.
            SystemHost.clearEngine();

            SystemHost.back(activity);

            assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
            assertFalse(activity.isFinishing());
            assertSame(own, StimulusManager.getInstance().getCurrentStimulus());
            assertTrue(engine().toString(), engine().contains("bang select_chimes"));
            assertTrue(engine().contains("bang modulation_slow"));
        }
    }
}
