/*
 * Stand-in for libpd's AudioParameters (not served as a package): there is no audio device to
 * probe, so it suggests the common defaults of an output-only stereo stream.
 */
package org.puredata.android.io;

import android.content.Context;

public class AudioParameters
{
    private static final int SAMPLE_RATE = 44100;
    private static final int OUTPUT_CHANNELS = 2;
    private static final int BUFFER_MILLIS = 20;

    public static void init(Context context)
    {
    }

    public static int suggestSampleRate()
    {
        return SAMPLE_RATE;
    }

    public static int suggestOutputChannels()
    {
        return OUTPUT_CHANNELS;
    }

    public static int suggestInputBufferSize(int sampleRate)
    {
        return sampleRate * BUFFER_MILLIS / 1000;
    }
}
