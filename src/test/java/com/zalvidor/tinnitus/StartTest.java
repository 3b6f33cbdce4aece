package com.zalvidor.tinnitus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.zalvidor.tinnitus.onboarding.OnboardingEqFragment;
import com.zalvidor.tinnitus.play.PlayScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
    @Test
    public void firstStartOnboardsOnceTheEngineIsReadyAndLaterStartsPlay()
    {
        ActivityController<MainActivity> controller = SystemHost.launch();
        MainActivity activity = controller.get();

        assertTrue(new File(activity.getFilesDir(), "stimulus.pd").isFile());
        assertTrue(SystemHost.engine().contains("open stimulus.pd"));
        assertTrue(SystemHost.engine().contains("bang select_noise"));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_splashscreen).getVisibility());
        assertTrue(SystemHost.screen(activity) instanceof OnboardingEqFragment);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        activity = SystemHost.restart(controller).get();
        assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
    }
}
