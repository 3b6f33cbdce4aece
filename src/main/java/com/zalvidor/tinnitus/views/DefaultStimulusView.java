/*
 * Shows a stimulus whose image, when present, is treated as a bundled drawable, resolved by the
 * URI's file name in the app package and set synchronously.
 */
package com.zalvidor.tinnitus.views;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.stimulus.TinnitusStimulus;
import com.zalvidor.tinnitus.utils.GlobalUtils;

public class DefaultStimulusView extends StimulusView {

    public DefaultStimulusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(TinnitusStimulus stimulus) {
        this.stimulus = stimulus;

        ImageView imageView = this.findViewById(R.id.stimulusImageView);
        final Uri imageUri = stimulus.getImageUri();

        // A null URI keeps whatever image the view already shows, and the scale type is left as
        // the layout set it.
        if (imageUri != null) {
            Resources res = getContext().getResources();
            imageView.setImageResource(res.getIdentifier(GlobalUtils.fileNameFromUri(imageUri), "drawable", "com.zalvidor.tinnitus"));
        }
    }

}
