/*
 * Start-up tests that launch MainActivity through SystemHost. The first test covers the first run:
 * the engine patch is copied and opened, onboarding is shown and one notification is posted, and a
 * restart afterwards goes to the play screen. The other tests cover a recreated activity that must
 * bind the engine again, and a corrupt stimuli file that falls back to the default stimuli.
 */
package com.zalvidor.tinnitus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.zalvidor.tinnitus.onboarding.OnboardingEqFragment;
import com.zalvidor.tinnitus.play.PlayScreenFragment;

import com.zalvidor.tinnitus.enums.Source;
import com.zalvidor.tinnitus.preferences.Settings;
import com.zalvidor.tinnitus.stimulus.MultiFlexStimulus;
import com.zalvidor.tinnitus.stimulus.StimulusManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void firstStartOnboardsOnceTheEngineIsReadyAndLaterStartsPlay()
    {
        ActivityController<MainActivity> controller = SystemHost.launch();
        MainActivity activity = controller.get();

        // launch has already idled, so the engine's patch file must be in internal storage by now.
        assertTrue(new File(activity.getFilesDir(), "stimulus.pd").isFile());
        assertTrue(SystemHost.engine().contains("open stimulus.pd"));
        assertTrue(SystemHost.engine().contains("bang select_noise"));
        // the suggested 882-frame buffer at 44.1 kHz is 20 ms
        assertTrue(ShadowLog.getLogsForTag("PdService").stream().anyMatch(log -> log.msg.equals("initAudio 44100 0 2 20.0")));
        // The hidden splash shows that start-up got past waiting for the engine.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_splashscreen).getVisibility());
        assertTrue(SystemHost.screen(activity) instanceof OnboardingEqFragment);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first launch posts exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // restart drops the statics but keeps preferences and files, so this launch is no longer a
        // first run and skips onboarding.
        activity = SystemHost.restart(controller).get();
        assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
    }

    @Test
    public void aRecreatedActivityBindsTheEngineAgainAndShowsThePlayScreen()
    {
        ActivityController<MainActivity> controller = SystemHost.launch();
        // Cancelling the tutorial ends onboarding before the activity is recreated.
        SystemHost.click(controller.get().findViewById(R.id.cancel_a));

        MainActivity activity = controller.recreate().get();
        // Lets the new binding and any posted work finish before the checks.
        SystemHost.idle();

        assertEquals(View.GONE, activity.findViewById(R.id.layout_splashscreen).getVisibility());
        assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
        // Clears the log, so only messages caused by the play tap are checked.
        SystemHost.clearEngine();
        SystemHost.click(activity.findViewById(R.id.play_button));
        assertTrue(SystemHost.engine().contains("bang start"));
    }

    @Test
    public void aDamagedStimuliFileStartsWithTheDefaultStimuli() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        // Marks the first run as done, so this launch goes to play instead of onboarding.
        app.getSharedPreferences(Settings.PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(Settings.FIRST_RUN, false).commit();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "stimuli.bin")))
        {
            // Bytes that cannot be read back as a stimulus list.
            out.write("not a stimulus list".getBytes());
        }

        MainActivity activity = SystemHost.launch().get();
        assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
        // The fallback holds one stimulus per Source value and selects a MultiFlex stimulus.
        assertEquals(Source.values().length, StimulusManager.getInstance().getStimuli().size());
        assertTrue(StimulusManager.getInstance().getCurrentStimulus() instanceof MultiFlexStimulus);
    }
}
