/*
 * Checks the navigation drawer and the Learn section. The drawer opens from the home button or
 * from an edge swipe. The tests follow which screen each drawer entry shows and when the drawer is
 * locked closed: on the EQ, gallery and onboarding screens, which handle home themselves, but not
 * on the play screen. The Learn test opens a topic's page from the app's assets and returns to the
 * topic list by back or by home.
 */
package com.zalvidor.tinnitus.drawer;

import static com.zalvidor.tinnitus.SystemHost.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.zalvidor.tinnitus.MainActivity;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.SystemHost;
import com.zalvidor.tinnitus.customize.EqScreenFragment;
import com.zalvidor.tinnitus.gallery.PhotoGalleryFragment;
import com.zalvidor.tinnitus.learn.LearnFragment;
import com.zalvidor.tinnitus.learn.LearnWebViewFragment;
import com.zalvidor.tinnitus.onboarding.OnboardingEqFragment;
import com.zalvidor.tinnitus.play.PlayScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerLearnTest
{
    @Test
    public void homeOrAnEdgeSwipeOpensTheDrawerWhichIsLockedWhereScreensHandleHome()
    {
        MainActivity activity = SystemHost.launchToPlay();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        // Home on the play screen opens the drawer, and 500 ms of frames let its opening animation
        // complete.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        SystemHost.frames(activity, 500);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Drawer entry 2 shows the Learn list and closes the drawer.
        select(activity, 2);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertTrue(SystemHost.screen(activity) instanceof LearnFragment);

        // The swipe starts 2 px from the left edge at y 200 and moves right in 12 steps of 20 px
        // up to x 240, running a 16 ms frame before each move, so the drawer tracks a steady drag.
        long down = SystemClock.uptimeMillis();
        drawer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 200, 0));
        for (int x = 20; x <= 240; x += 20)
        {
            SystemHost.frames(activity, 16);
            drawer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        drawer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 240, 200, 0));
        SystemHost.frames(activity, 500);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Entry 1 shows the EQ screen, where the drawer is locked closed.
        select(activity, 1);
        assertTrue(SystemHost.screen(activity) instanceof EqScreenFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        click(SystemHost.actionView(activity, R.id.action_create_next));
        assertTrue(SystemHost.screen(activity) instanceof PhotoGalleryFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        // Home walks back one screen at a time: gallery to EQ, then EQ to play, where the drawer
        // is unlocked again.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        SystemHost.idleFor(100);
        assertTrue(SystemHost.screen(activity) instanceof EqScreenFragment);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        SystemHost.idleFor(100);
        assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));

        // Onboarding started from the menu also locks the drawer closed.
        shadowOf(activity).clickMenuItem(R.id.action_onboarding);
        SystemHost.idleFor(100);
        assertTrue(SystemHost.screen(activity) instanceof OnboardingEqFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void learnTopicOpensItsShippedPageAndBackOrHomeReturnsToTheList() throws Exception
    {
        MainActivity activity = SystemHost.launchToPlay();
        select(activity, 2);
        ListView topics = ((ListFragment) SystemHost.screen(activity)).getListView();
        // The Learn list holds three topics.
        assertEquals(3, topics.getCount());

        topics.performItemClick(null, 0, 0);
        SystemHost.idleFor(100);
        assertTrue(SystemHost.screen(activity) instanceof LearnWebViewFragment);
        // Topic 0 loads its page from the asset folder, and an asset exists at the matching path.
        String url = shadowOf((WebView) SystemHost.screen(activity).getView()).getLastLoadedUrl();
        assertEquals("file:///android_asset/learn/tinnitus.html", url);
        assertNotNull(activity.getAssets().open("learn/tinnitus.html"));

        SystemHost.back(activity);
        assertTrue(SystemHost.screen(activity) instanceof LearnFragment);

        ((ListFragment) SystemHost.screen(activity)).getListView().performItemClick(null, 1, 1);
        SystemHost.idleFor(100);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        SystemHost.idleFor(100);
        assertTrue(SystemHost.screen(activity) instanceof LearnFragment);

        select(activity, 0);
        assertTrue(SystemHost.screen(activity) instanceof PlayScreenFragment);
    }

    /**
     * Clicks the given entry of the drawer's list, passing the same number as position and id. It
     * then runs 400 ms of frames so the drawer can close before the caller checks the screen.
     */
    private static void select(MainActivity activity, int entry)
    {
        ((ListView) activity.findViewById(R.id.navigation_drawer)).performItemClick(null, entry, entry);
        SystemHost.frames(activity, 400);
    }
}
