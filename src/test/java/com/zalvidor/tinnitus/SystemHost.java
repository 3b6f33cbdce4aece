package com.zalvidor.tinnitus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.gallery.ImageManager;
import com.zalvidor.tinnitus.sleeptimer.SleepTimerManager;
import com.zalvidor.tinnitus.stimulus.MultiFlexStimulus;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.utils.DisplayUtils;
import com.zalvidor.tinnitus.utils.NotificationUtils;

import org.puredata.android.service.PdService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Android system's part for a run under Robolectric: a device with its storage mounted,
 * the PdService binding, the background threads of the app's tasks, the activity's life cycle,
 * the display's frames and, for a restart, the end of the process (its statics dropped; files and
 * preferences kept).
 */
public final class SystemHost
{
    private SystemHost()
    {
    }

    /**
     * Starts the app's process anew (the statics of an earlier one dropped), binds PdService for
     * it, starts MainActivity and lets the engine's init finish.
     */
    public static ActivityController<MainActivity> launch()
    {
        endProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        PdService service = Robolectric.setupService(PdService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PdService.class), service.onBind(null));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Launches for the first time and cancels the tutorial, which leaves the play screen. */
    public static MainActivity launchToPlay()
    {
        MainActivity activity = launch().get();
        click(activity.findViewById(R.id.cancel_a));
        return activity;
    }

    /** Taps the view, then lets what it posted run. */
    public static void click(View view)
    {
        view.performClick();
        idleFor(100);
    }

    /** The view of an action bar item of the current options menu. */
    public static View actionView(MainActivity activity, int item)
    {
        return shadowOf(activity).getOptionsMenu().findItem(item).getActionView();
    }

    /** Opens the gallery for a new stimulus through the edit menu and the EQ screen. */
    public static void openGalleryForNewStimulus(MainActivity activity)
    {
        click(activity.findViewById(R.id.stimulusEditButton));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.stimulusCustomizeButton));
        click(actionView(activity, R.id.action_create_next));
    }

    /** Creates a custom stimulus through the edit menu, the EQ screen and the gallery. */
    public static void createCustomStimulus(MainActivity activity, int photo)
    {
        openGalleryForNewStimulus(activity);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.galleryGridView);
        tap(grid, grid.getLayoutManager().findViewByPosition(photo));
        click(actionView(activity, R.id.action_save));
        idleFor(1000);
    }

    /** A tap on child, sent through parent as a touch-screen would. */
    public static void tap(View parent, View child)
    {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(100);
    }

    /** A press of the hardware Back key. */
    public static void back(Activity activity)
    {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(100);
    }

    /** A finger held on view long enough for a long press, then lifted. */
    public static void longPress(View view, float x, float y)
    {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(700);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A drag on view from one point to another. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY)
    {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** Closes the activity, ends the process and launches again. */
    public static ActivityController<MainActivity> restart(ActivityController<MainActivity> controller)
    {
        controller.pause().stop().destroy();
        return launch();
    }

    private static void endProcess()
    {
        TinnitusAudioManager.destroy();
        clear(LocalBroadcastManager.class, "mInstance", null);
        clear(StimulusManager.class, "INSTANCE", null);
        clear(ImageManager.class, "INSTANCE", null);
        clear(SleepTimerManager.class, "INSTANCE", null);
        clear(MultiFlexStimulus.class, "INSTANCE", null);
        clear(NotificationUtils.class, "mNotification", null);
        clear(NotificationUtils.class, "initialNotifCreated", false);
        clear(DisplayUtils.class, "ScreenWidth", 0);
        clear(DisplayUtils.class, "ScreenHeight", 0);
        clear(DisplayUtils.class, "menuOffset", 0);
    }

    private static void clear(Class<?> type, String name, Object value)
    {
        try
        {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        }
        catch (ReflectiveOperationException e)
        {
            throw new AssertionError(e);
        }
    }

    /** The screen shown in MainActivity's container. */
    public static Fragment screen(MainActivity activity)
    {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets millis pass as a display does: a frame drawn every 16 ms moves scrolls and slides.
     * Returns the last frame.
     */
    public static Bitmap frames(Activity activity, long millis)
    {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (long t = 0; t < millis; t += 16)
        {
            idleFor(16);
            decor.draw(canvas);
        }
        return bitmap;
    }

    /** What reached the engine since the last clear, e.g. "bang start". */
    public static List<String> engine()
    {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PdBase"))
            if (item.type == Log.INFO)
                messages.add(item.msg);
        return messages;
    }

    public static void clearEngine()
    {
        ShadowLog.clear();
    }

    /** The texts of the text views under root that can be seen, in layout order. */
    public static List<String> texts(View root)
    {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts)
    {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (!(view instanceof ViewGroup))
            return;
        ViewGroup group = (ViewGroup) view;
        // children drawn under an opaque sibling that covers the whole group are not seen
        int first = group.getChildCount() - 1;
        while (first > 0 && !covers(group, group.getChildAt(first)))
            first--;
        for (int i = Math.max(first, 0); i < group.getChildCount(); i++)
            collect(group.getChildAt(i), texts);
    }

    private static boolean covers(ViewGroup group, View child)
    {
        return child.isShown() && child.getBackground() != null
                && child.getBackground().getOpacity() == PixelFormat.OPAQUE
                && child.getWidth() >= group.getWidth() && child.getHeight() >= group.getHeight();
    }
}
