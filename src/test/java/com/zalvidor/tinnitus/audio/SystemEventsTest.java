/*
 * Drives the app through Robolectric to check how it reacts to events from outside the screen: the
 * playback notification's buttons, audio focus changes, phone call states and the back key. Each
 * test launches the activity through SystemHost and acts through Android services or their
 * Robolectric shadows. It then checks the messages recorded by engine(), the state of
 * TinnitusAudioManager and StimulusManager, and the visible screen. Tests call
 * SystemHost.clearEngine before the steps whose engine messages they check.
 */
package com.zalvidor.tinnitus.audio;

import static com.zalvidor.tinnitus.SystemHost.click;
import static com.zalvidor.tinnitus.SystemHost.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.zalvidor.tinnitus.MainActivity;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.SystemHost;
import com.zalvidor.tinnitus.customize.EqScreenFragment;
import com.zalvidor.tinnitus.play.PlayScreenFragment;
import com.zalvidor.tinnitus.stimulus.StimulusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest
{
    @Test
    public void notificationButtonsPlayStopAndStepThroughTheStimuli() throws Exception
    {
        MainActivity activity = SystemHost.launchToPlay();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The playback notification is posted with id 1. Its title and text come from string
        // resources, and it carries a large icon.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals(activity.getString(R.string.starkey_relax), shadowOf(notification).getContentTitle());
        assertEquals(activity.getString(R.string.tinnitus_relief), shadowOf(notification).getContentText());
        assertNotNull(notification.getLargeIcon());
        SystemHost.clearEngine();

        // Action 1 toggles playback. After the first send this slot is titled Stop, and after the
        // second send at the end it reads Play again.
        notification.actions[1].actionIntent.send();
        SystemHost.idleFor(100);
        assertTrue(engine().contains("bang start"));
        // The notification is fetched again because its action titles change with the playing
        // state.
        notification = shadowOf(manager).getNotification(1);
        assertEquals("Stop", notification.actions[1].title.toString());
        assertTrue(activity.findViewById(R.id.play_button).isSelected());

        // Action 2 moves to the next stimulus, from position 0 to 1, which sends select_chimes.
        // Action 0 then moves back to position 0, with a 1000 ms wait after each.
        notification.actions[2].actionIntent.send();
        SystemHost.idleFor(1000);
        assertEquals(1, StimulusManager.getInstance().positionOfCurrentStimulus());
        assertTrue(engine().contains("bang select_chimes"));
        notification = shadowOf(manager).getNotification(1);
        notification.actions[0].actionIntent.send();
        SystemHost.idleFor(1000);
        assertEquals(0, StimulusManager.getInstance().positionOfCurrentStimulus());

        notification.actions[1].actionIntent.send();
        SystemHost.idleFor(100);
        assertTrue(engine().contains("bang stop"));
        assertEquals("Play", shadowOf(manager).getNotification(1).actions[1].title.toString());
    }

    @Test
    public void focusLossStopsAndGainResumesAndACallPausesTheEngine()
    {
        // The controller is kept so the activity can be destroyed at the end. The first screen has
        // a cancel_a button, which is pressed before the play button.
        ActivityController<MainActivity> controller = SystemHost.launch();
        MainActivity activity = controller.get();
        click(activity.findViewById(R.id.cancel_a));
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        click(activity.findViewById(R.id.play_button));
        // Pressing play requests audio focus. That request's listener is then called directly to
        // simulate system focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        SystemHost.clearEngine();

        // A transient loss stops the engine, and a gain starts it again, leaving
        // TinnitusAudioManager playing.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(engine().contains("bang stop"));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(engine().contains("bang start"));
        assertTrue(TinnitusAudioManager.getInstance().isPlaying());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        // A loss that allows ducking halves the music volume from 8 to 4, and the following gain
        // restores 8.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing stops the PdService, and a return to idle starts it again.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(TinnitusAudioManager.getInstance().getPdService().isRunning());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(TinnitusAudioManager.getInstance().getPdService().isRunning());

        // once the activity is gone and the engine unbound, calls leave the engine alone
        controller.pause().stop().destroy();
        SystemHost.clearEngine();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // No PdService log lines after the destroy shows that neither call-state change reached
        // the service.
        assertTrue(ShadowLog.getLogsForTag("PdService").isEmpty());
    }

    @Test
    public void backLeavesTheGalleryForWhereItCameFromAndThePlayScreenForTheBackground()
    {
        // Back from a gallery opened for a new stimulus returns to the EQ screen, and a second
        // back leaves that screen too.
        MainActivity activity = SystemHost.launchToPlay();
        SystemHost.createCustomStimulus(activity, 0);
        SystemHost.openGalleryForNewStimulus(activity);
        SystemHost.back(activity);
        assertTrue(SystemHost.screen(activity) instanceof EqScreenFragment);
        SystemHost.back(activity);

        // The edit dialog's image button opens the gallery for the current stimulus. Back from
        // there returns straight to the play screen and ends editing.
        click(activity.findViewById(R.id.stimulusEditButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.editImageDialogButton));
        SystemHost.back(activity);
        assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
        assertFalse(StimulusManager.getInstance().currentlyEditing());

        assertTrue(TinnitusAudioManager.getInstance().isPlaying());
        SystemHost.clearEngine();
        // Back on the play screen moves the task to the background. It does not finish the
        // activity, send stop or end playback.
        SystemHost.back(activity);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
        assertFalse(engine().contains("bang stop"));
        assertTrue(TinnitusAudioManager.getInstance().isPlaying());
    }
}
