package com.zalvidor.tinnitus;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

/**
 * Holds the process-wide context and main-thread handler that the rest of the app reads.
 */
public class App extends Application
{
    public static Context context;
    public static Handler handler;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
        handler = new Handler();
    }
}
