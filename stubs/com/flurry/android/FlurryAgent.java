/*
 * Stand-in for the Flurry analytics agent: the served SDK lacks onStartSession(Context, String),
 * which the app calls. Sessions and events are written to the log only.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
    private static final String TAG = "FlurryAgent";

    private FlurryAgent()
    {
    }

    public static void onStartSession(Context context, String apiKey)
    {
        Log.i(TAG, "session start");
    }

    public static void onEndSession(Context context)
    {
        Log.i(TAG, "session end");
    }

    public static void logEvent(String eventId)
    {
        Log.i(TAG, "event " + eventId);
    }
}
