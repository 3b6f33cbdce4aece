/*
 * VideoView subclass that adds no behaviour; its two constructors allow both creation in code and
 * inflation from layout XML.
 */
package com.zalvidor.tinnitus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The MultiFlex stimulus's background video.
 */
public class MultiFlexVideoView extends VideoView
{
    public MultiFlexVideoView(Context context)
    {
        super(context);
    }

    public MultiFlexVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
