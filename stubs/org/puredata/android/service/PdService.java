/*
 * Stand-in for libpd's PdService, which is not served as a package: an Android service that
 * plays no sound. It keeps the audio settings, puts the given notification up as its foreground
 * notification while "running", and answers the calls this app makes.
 */
package org.puredata.android.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class PdService extends Service
{
    private static final String TAG = "PdService";
    private static final int NOTIFICATION_ID = 1;

    public class PdBinder extends Binder
    {
        public PdService getService()
        {
            return PdService.this;
        }
    }

    private final PdBinder binder = new PdBinder();
    private boolean running = false;

    /** Shown as the foreground notification while audio runs. */
    public Notification notif;

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    public void initAudio(int sampleRate, int inChannels, int outChannels, float millis) throws IOException
    {
        Log.i(TAG, "initAudio " + sampleRate + " " + inChannels + " " + outChannels + " " + millis);
    }

    public void startAudio(Intent intent, int icon, String title, String description)
    {
        startForeground(NOTIFICATION_ID, notif);
        running = true;
        Log.i(TAG, "startAudio");
    }

    public void stopAudio()
    {
        running = false;
        stopForeground(true);
        Log.i(TAG, "stopAudio");
    }

    public boolean isRunning()
    {
        return running;
    }
}
