/*
 * Robolectric tests drive MainActivity through SystemHost helpers to check how sound stimuli are
 * created, edited, reordered and deleted. Each test clicks views and dialog buttons, then checks
 * which fragment is on screen and what the StimulusManager singleton holds in its list, current
 * stimulus and pending stimulus. Some tests also check the messages recorded for the audio engine.
 * Restarts check that saved state loads back from disk. dragOrb reshapes the equalizer by dragging
 * the orb, and countBandGains checks that a gain message reached the engine for each of 16 bands.
 */
package com.zalvidor.tinnitus.stimulus;

import static com.zalvidor.tinnitus.SystemHost.click;
import static com.zalvidor.tinnitus.SystemHost.engine;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.zalvidor.tinnitus.MainActivity;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.SystemHost;
import com.zalvidor.tinnitus.customize.EqScreenFragment;
import com.zalvidor.tinnitus.customize.Orb;
import com.zalvidor.tinnitus.gallery.PhotoGalleryFragment;
import com.zalvidor.tinnitus.play.PlayScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The Robolectric runner gives each test a simulated Android environment, so activities, dialogs
 * and notifications work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateEditTest
{
    @Test
    public void drawerCreateShapesTheSoundPicksAPhotoAndSavesItFirst()
    {
        ActivityController<MainActivity> controller = SystemHost.launch();
        MainActivity activity = controller.get();
        click(activity.findViewById(R.id.cancel_a));
        // The count is taken before creating anything, so the check after saving can expect
        // exactly one more stimulus.
        int count = StimulusManager.getInstance().getStimuli().size();
        // Clears the recorded engine messages, so the assertions below see only what the drawer
        // and the drag send.
        SystemHost.clearEngine();

        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        drawer.performItemClick(null, 1, 1);
        // Idling lets the work posted by the drawer click run before the screen is checked.
        SystemHost.idleFor(100);
        assertTrue(SystemHost.screen(activity) instanceof EqScreenFragment);
        assertTrue(engine().contains("bang start"));

        // A 60-pixel drag to the left must send all 16 band gains and leave band 0 higher than
        // band 15.
        dragOrb(activity, -60, 0);
        List<String> sent = engine();
        assertEquals(16, countBandGains(sent));
        // The pending stimulus holds the shaped equalizer until it is saved, and its array is
        // compared with the saved and reloaded copies.
        float[] eq = StimulusManager.getInstance().getPendingStimulus().getEqualizer();
        assertTrue(eq[0] > eq[15]);

        click(SystemHost.actionView(activity, R.id.action_create_next));
        assertTrue(SystemHost.screen(activity) instanceof PhotoGalleryFragment);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.galleryGridView);
        // Grid position 1 yields stockimage2 and position 3 yields stockimage4 in the last test,
        // so image n sits at position n-1.
        SystemHost.tap(grid, grid.getLayoutManager().findViewByPosition(1));
        click(SystemHost.actionView(activity, R.id.action_save));

        assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
        // A saved stimulus is inserted at index 0 and becomes the current one.
        TinnitusStimulus created = StimulusManager.getInstance().getStimuli().get(0);
        assertEquals(count + 1, StimulusManager.getInstance().getStimuli().size());
        assertTrue(created instanceof CustomStimulus);
        assertSame(created, StimulusManager.getInstance().getCurrentStimulus());
        assertEquals("android.resource://com.zalvidor.tinnitus/drawable/stockimage2", created.getImageUriString());
        // A delta of 0f requires exact float equality.
        assertArrayEquals(eq, created.getEqualizer(), 0f);
        assertTrue(new File(activity.getFilesDir(), "stimuli.bin").isFile());

        // The restart reloads from disk, where the new custom stimulus comes first, followed by
        // the MultiFlex and then the Default stimulus.
        SystemHost.restart(controller);
        TinnitusStimulus loaded = StimulusManager.getInstance().getCurrentStimulus();
        assertTrue(loaded instanceof CustomStimulus);
        assertEquals(created.getImageUriString(), loaded.getImageUriString());
        assertArrayEquals(eq, loaded.getEqualizer(), 0f);
        assertTrue(StimulusManager.getInstance().getStimuli().get(1) instanceof MultiFlexStimulus);
        assertTrue(StimulusManager.getInstance().getStimuli().get(2) instanceof DefaultStimulus);
    }

    @Test
    public void backOnTheEqScreenDropsTheNewSoundAndRestoresTheEq()
    {
        MainActivity activity = SystemHost.launchToPlay();
        int count = StimulusManager.getInstance().getStimuli().size();
        click(activity.findViewById(R.id.stimulusEditButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.stimulusCustomizeButton));
        dragOrb(activity, -60, 0);
        // Clearing after the drag means the band0 message asserted below must have been sent by
        // the back press.
        SystemHost.clearEngine();

        SystemHost.back(activity);

        assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
        assertEquals(count, StimulusManager.getInstance().getStimuli().size());
        // Back sends band 0 a gain of -20.0, which puts back the equalizer the drag had changed.
        assertTrue(engine().contains("float band0Gain -20.0"));
        assertEquals(null, StimulusManager.getInstance().getPendingStimulus());
    }

    @Test
    public void editSoundAfterARestartChangesTheShownAndSavedStimulus()
    {
        ActivityController<MainActivity> controller = SystemHost.launch();
        click(controller.get().findViewById(R.id.cancel_a));
        // Restarting before the edit makes it work on a stimulus loaded from disk.
        controller = SystemHost.restart(controller);
        MainActivity activity = controller.get();

        click(activity.findViewById(R.id.stimulusEditButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.editSoundDialogButton));
        // In edit mode the create flow's next action is hidden, and action_save saves directly.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.action_create_next).isVisible());
        dragOrb(activity, 60, 40);
        float[] eq = StimulusManager.getInstance().getPendingStimulus().getEqualizer();
        click(SystemHost.actionView(activity, R.id.action_save));

        StimulusManager manager = StimulusManager.getInstance();
        // Looks up the stimulus by its position in the list, so the check covers the stored entry
        // and not only the current reference.
        assertArrayEquals(eq, manager.getStimuli().get(manager.positionOfCurrentStimulus()).getEqualizer(), 0f);
        SystemHost.restart(controller);
        assertArrayEquals(eq, StimulusManager.getInstance().getCurrentStimulus().getEqualizer(), 0f);
    }

    @Test
    public void customStimulusMenuEditsItsImageMovesAndDeletesIt() throws Exception
    {
        MainActivity activity = SystemHost.launchToPlay();
        SystemHost.createCustomStimulus(activity, 1);
        SystemHost.createCustomStimulus(activity, 2);
        // The list is fetched once, and later assertions read this same reference, so they rely on
        // the manager changing it in place.
        List<TinnitusStimulus> stimuli = StimulusManager.getInstance().getStimuli();
        TinnitusStimulus newest = stimuli.get(0);
        TinnitusStimulus older = stimuli.get(1);

        click(activity.findViewById(R.id.stimulusEditButton));
        Dialog menu = ShadowDialog.getLatestDialog();
        // Move-to-first is hidden for the stimulus that is already at index 0.
        assertEquals(View.GONE, menu.findViewById(R.id.moveToFirstButton).getVisibility());
        click(menu.findViewById(R.id.editImageDialogButton));
        // While an image is being edited, the action bar title is the cancel string.
        assertEquals(activity.getString(R.string.cancel), activity.getActionBar().getTitle());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.galleryGridView);
        SystemHost.tap(grid, grid.getLayoutManager().findViewByPosition(3));
        click(SystemHost.actionView(activity, R.id.action_save));
        assertEquals("android.resource://com.zalvidor.tinnitus/drawable/stockimage4", newest.getImageUriString());

        click(activity.findViewById(R.id.right_arrow));
        SystemHost.idleFor(1000);
        assertSame(older, StimulusManager.getInstance().getCurrentStimulus());
        click(activity.findViewById(R.id.stimulusEditButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.moveToFirstButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        SystemHost.idleFor(1000);
        assertSame(older, stimuli.get(0));

        // the notification's next is pressed while the delete waits for its confirmation
        click(activity.findViewById(R.id.stimulusEditButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.deleteDialogButton));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 matches the id PdService uses for its foreground notification, and
        // sending actions[2] fires that action's pending intent directly.
        shadowOf(notifications).getNotification(1).actions[2].actionIntent.send();
        SystemHost.idleFor(1000);
        // The current stimulus is recorded after next runs but before the delete is confirmed.
        TinnitusStimulus next = StimulusManager.getInstance().getCurrentStimulus();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        SystemHost.idleFor(1000);
        assertFalse(stimuli.contains(older));
        // Confirming the delete must keep the stimulus that next selected as the current one.
        assertSame(next, StimulusManager.getInstance().getCurrentStimulus());
    }

    static void dragOrb(MainActivity activity, float dx, float dy)
    {
        Orb orb = (Orb) activity.findViewById(R.id.orb);
        // The drag runs on the container, from the orb's position to that position plus the
        // offset; getX and getY are relative to the orb's parent.
        SystemHost.drag(activity.findViewById(R.id.tspace_container), orb.getX(), orb.getY(),
                orb.getX() + dx, orb.getY() + dy);
    }

    private static int countBandGains(List<String> sent)
    {
        int bands = 0;
        // Each band 0 to 15 is counted at most once, so repeated messages don't inflate the count,
        // and the result is always between 0 and 16.
        for (int i = 0; i < 16; i++)
            for (String message : sent)
                if (message.startsWith("float band" + i + "Gain "))
                {
                    bands++;
                    break;
                }
        return bands;
    }
}
