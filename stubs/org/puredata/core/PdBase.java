/*
 * Stand-in for libpd's PdBase, the Pure Data engine (native, not served as a package). It plays
 * no sound: it opens the patch file and writes every message it is sent to the log under the tag
 * PdBase ("bang start", "float band3Gain -12.5"), which is how a run reads what reached the
 * engine.
 */
package org.puredata.core;

import android.util.Log;

import org.puredata.android.utils.PdUiDispatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public final class PdBase
{
    private static final String TAG = "PdBase";
    private static int nextHandle = 1;

    private PdBase()
    {
    }

    public static void setReceiver(PdUiDispatcher receiver)
    {
        Log.i(TAG, "receiver " + receiver);
    }

    public static void addToSearchPath(String path)
    {
        Log.i(TAG, "path " + path);
    }

    public static synchronized int openPatch(String path) throws IOException
    {
        File patch = new File(path);
        if (!patch.isFile())
            throw new FileNotFoundException(path);
        Log.i(TAG, "open " + patch.getName());
        return nextHandle++;
    }

    public static int sendBang(String receiver)
    {
        Log.i(TAG, "bang " + receiver);
        return 0;
    }

    public static int sendFloat(String receiver, float value)
    {
        Log.i(TAG, "float " + receiver + " " + value);
        return 0;
    }
}
