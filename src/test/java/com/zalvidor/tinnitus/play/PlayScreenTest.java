/*
 * Checks the play screen: the play button, the carousel of stimuli paged by arrows, flings and
 * long press, the volume slider and keys, modulation rates, the fluctuation info overlay and the
 * sleep timer. Each test launches to the play screen through SystemHost and acts on views by id.
 * It then checks view state, the StimulusManager, TinnitusAudioManager and SleepTimerManager
 * singletons, the AudioManager shadow and the messages recorded by engine(). Each page turn is
 * followed by a 1000 ms wait before the current position is read.
 */
package com.zalvidor.tinnitus.play;

import static com.zalvidor.tinnitus.SystemHost.click;
import static com.zalvidor.tinnitus.SystemHost.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.sleeptimer.SleepTimerManager;
import com.zalvidor.tinnitus.views.PagingScrollView;
import org.robolectric.android.controller.ActivityController;
import java.util.Arrays;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.zalvidor.tinnitus.stimulus.TinnitusStimulus;
import org.robolectric.shadows.ShadowDialog;

import com.zalvidor.tinnitus.MainActivity;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.SystemHost;
import com.zalvidor.tinnitus.stimulus.StimulusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest
{
    @Test
    public void playButtonStartsAndStopsTheCurrentStimulus()
    {
        MainActivity activity = SystemHost.launchToPlay();
        View play = activity.findViewById(R.id.play_button);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SystemHost.clearEngine();

        // The first click sends start and requests audio focus, and the second sends stop. The
        // button's selected state follows playback.
        click(play);
        assertTrue(engine().toString(), engine().contains("bang start"));
        assertTrue(shadowOf(audioManager).getLastAudioFocusRequest() != null);
        assertTrue(play.isSelected());

        click(play);
        assertTrue(engine().contains("bang stop"));
        assertFalse(play.isSelected());
    }

    @Test
    public void arrowsPageTheCarousel()
    {
        MainActivity activity = SystemHost.launchToPlay();
        View left = activity.findViewById(R.id.left_arrow);
        View right = activity.findViewById(R.id.right_arrow);
        // At position 0 the left arrow is invisible. One right click moves to position 1, sends
        // select_chimes and shows the left arrow.
        assertEquals(View.INVISIBLE, left.getVisibility());
        SystemHost.clearEngine();

        click(right);
        SystemHost.idleFor(1000);
        assertEquals(1, StimulusManager.getInstance().positionOfCurrentStimulus());
        assertTrue(engine().toString(), engine().contains("bang select_chimes"));
        assertEquals(View.VISIBLE, left.getVisibility());
    }

    @Test
    public void lastStimulusHidesTheRightArrowAndStaysPut()
    {
        MainActivity activity = SystemHost.launchToPlay();
        View right = activity.findViewById(R.id.right_arrow);
        // last is the index of the final stimulus. After that many right clicks the right arrow is
        // hidden, and asking StimulusManager for the next neighbour leaves the position at last.
        int last = StimulusManager.getInstance().getStimuli().size() - 1;
        for (int i = 0; i < last; i++)
        {
            click(right);
            SystemHost.idleFor(1000);
        }
        assertEquals(last, StimulusManager.getInstance().positionOfCurrentStimulus());
        assertEquals(View.INVISIBLE, right.getVisibility());

        StimulusManager.getInstance().selectNeighboringStimulus(1);
        SystemHost.idleFor(1000);
        assertEquals(last, StimulusManager.getInstance().positionOfCurrentStimulus());
    }

    @Test
    public void flingPagesOneStimulusAndLongPressMovesItToTheFront()
    {
        MainActivity activity = SystemHost.launchToPlay();
        View carousel = activity.findViewById(R.id.recyclerView);
        // A horizontal drag from x 280 to x 40 pages exactly one stimulus, to position 1.
        SystemHost.drag(carousel, 280, 100, 40, 100);
        SystemHost.idleFor(1000);
        assertEquals(1, StimulusManager.getInstance().positionOfCurrentStimulus());
        TinnitusStimulus second = StimulusManager.getInstance().getCurrentStimulus();

        // A long press at x 160 opens a dialog. Confirming moves the current stimulus to index 0
        // and keeps it current.
        SystemHost.longPress(carousel, 160, 100);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        SystemHost.idleFor(1000);

        assertSame(second, StimulusManager.getInstance().getStimuli().get(0));
        assertSame(second, StimulusManager.getInstance().getCurrentStimulus());
    }

    @Test
    public void sliderSetsTheVolumeAndVolumeKeysMoveTheSlider()
    {
        MainActivity activity = SystemHost.launchToPlay();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        SeekBar slider = (SeekBar) activity.findViewById(R.id.volumeSlider);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The slider has two steps per volume step. With a stream maximum of 15 it runs to 30, and
        // a progress of 15 maps to volume 7 by integer division.
        assertEquals(2 * max, slider.getMax());

        // Dragging from the left edge to the middle at half height gives a progress above 0 and
        // the matching volume.
        SystemHost.drag(slider, 0, slider.getHeight() / 2f, slider.getWidth() / 2f, slider.getHeight() / 2f);
        assertEquals(slider.getProgress() / 2, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(slider.getProgress() > 0);

        // At maximum volume, a volume-up press and release brings the slider to its maximum within
        // 300 ms.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        SystemHost.idleFor(300);
        assertEquals(2 * max, slider.getProgress());
    }

    @Test
    public void modulationRatesReachTheEngineAndSurviveARestart()
    {
        ActivityController<MainActivity> controller = SystemHost.launch();
        // launch() opens on the first onboarding step, and cancel_a leaves it for the play screen.
        // The controller is kept for the restart below.
        click(controller.get().findViewById(R.id.cancel_a));
        MainActivity activity = controller.get();
        // The modulation button pages the menu to page 1 and expands the sliding panel, and 1000
        // ms of frames let both finish.
        click(activity.findViewById(R.id.modulation_btn));
        SystemHost.frames(activity, 1000);
        assertEquals(1, ((PagingScrollView) activity.findViewById(R.id.menuScrollView)).getCurrentPage());
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED,
                ((SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout)).getPanelState());
        SystemHost.clearEngine();

        View slow = activity.findViewById(R.id.modulation_slow_btn);
        // A second click on the selected rate turns modulation off. Two slow clicks and then
        // medium therefore send exactly slow, none, medium, in that order.
        click(slow);
        click(slow);
        click(activity.findViewById(R.id.modulation_medium_btn));
        assertEquals(Arrays.asList("bang modulation_slow", "bang modulation_none", "bang modulation_medium"), engine());
        // The off button also sends none. Medium is chosen last so the restart can show it was
        // kept.
        click(activity.findViewById(R.id.modulation_off_btn));
        assertTrue(engine().contains("bang modulation_none"));
        click(activity.findViewById(R.id.modulation_medium_btn));

        // After the restart the engine again receives medium, the medium button is selected and
        // the off button is not.
        activity = SystemHost.restart(controller).get();
        assertTrue(engine().contains("bang modulation_medium"));
        assertTrue(activity.findViewById(R.id.modulation_medium_btn).isSelected());
        assertFalse(activity.findViewById(R.id.modulation_off_btn).isSelected());
    }

    @Test
    public void fluctuationInfoRunsItsAnimationsAndLocksSettingsAndDrawer()
    {
        MainActivity activity = SystemHost.launchToPlay();
        View overlay = activity.findViewById(R.id.fluctuation_layout_root);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // The info button shows the overlay, starts all three rate animations, hides the settings
        // item and locks the drawer. The close button sets the overlay INVISIBLE, shows settings
        // and unlocks the drawer.
        click(activity.findViewById(R.id.info_button));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        for (int id : new int[] { R.id.mod_slow_imageView, R.id.mod_med_imageView, R.id.mod_fast_imageView })
            assertTrue(((AnimationDrawable) activity.findViewById(id).getBackground()).isRunning());
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_settings).isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        click(activity.findViewById(R.id.fluctuation_info_close_button));
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.action_settings).isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void sleepTimerPlaysCountsDownAndFadesOut()
    {
        MainActivity activity = SystemHost.launchToPlay();
        TextView time = (TextView) activity.findViewById(R.id.time_textview);
        SystemHost.clearEngine();

        // Plus on a stopped timer sets 15 minutes and starts playback.
        click(activity.findViewById(R.id.plus));
        assertEquals("15", time.getText().toString());
        assertTrue(engine().contains("bang start"));
        // After 2 s plus 61 s the display reads 14. Fourteen more minutes bring it to 0, send
        // fadeout, disable the timer box and stop playback.
        SystemHost.idleFor(2000 + 61 * 1000);
        assertEquals("14", time.getText().toString());

        SystemHost.idleFor(14 * 60 * 1000);
        assertTrue(engine().contains("bang fadeout"));
        assertEquals("0", time.getText().toString());
        assertFalse(activity.findViewById(R.id.timer_box).isEnabled());
        assertFalse(TinnitusAudioManager.getInstance().isPlaying());

        // the play screen built again shows the finished timer off
        shadowOf(activity).clickMenuItem(R.id.action_onboarding);
        SystemHost.idleFor(100);
        SystemHost.back(activity);
        assertEquals("0", ((TextView) activity.findViewById(R.id.time_textview)).getText().toString());
        assertFalse(activity.findViewById(R.id.timer_box).isEnabled());
    }

    @Test
    public void sleepTimerStepsUpToTwoHoursAndMinusStepsBelowTheTimeLeft()
    {
        MainActivity activity = SystemHost.launchToPlay();
        TextView time = (TextView) activity.findViewById(R.id.time_textview);
        View plus = activity.findViewById(R.id.plus);
        View minus = activity.findViewById(R.id.minus);
        // Six plus clicks reach 120 minutes, the top, and disable plus.
        for (int i = 0; i < 6; i++)
            click(plus);
        assertEquals("120", time.getText().toString());
        assertFalse(plus.isEnabled());

        // From 120, minus gives 90. After another 5 minutes about 85 remain, and minus then gives
        // 60.
        click(minus);
        assertEquals("90", time.getText().toString());
        SystemHost.idleFor(2000 + 5 * 60 * 1000);
        click(minus);
        assertEquals("60", time.getText().toString());

        SystemHost.clearEngine();
        // Four more minus clicks from 60 reach 0, send fadeout and stop the timer.
        for (int i = 0; i < 4; i++)
            click(minus);
        assertEquals("0", time.getText().toString());
        assertTrue(engine().contains("bang fadeout"));
        assertFalse(SleepTimerManager.getInstance().isRunning());
    }
}
