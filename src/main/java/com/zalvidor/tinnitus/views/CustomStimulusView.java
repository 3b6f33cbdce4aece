/*
 * Shows a stimulus image that is either a bundled drawable, set at once by file name, or a custom
 * file, which gets a spinner while CustomImageBackgroundLoader decodes it in the background. A
 * null image URI leaves the view as it was.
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

public class CustomStimulusView extends StimulusView {
    /**
     * The most recent background decode, kept so the next update can cancel it.
     */
    private CustomImageBackgroundLoader loader;

    public CustomStimulusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void update(TinnitusStimulus stimulus) {
        this.stimulus = stimulus;

        ImageView imageView = this.findViewById(R.id.stimulusImageView);
        final Uri imageUri = stimulus.getImageUri();

        if (imageUri != null) {
            // A decode still running for an earlier stimulus must not overwrite this one.
            if (loader != null)
                loader.cancel(true);
            if (imageUri.toString().contains("drawable")) {
                // Clears a spinner left by an earlier custom image.
                imageView.clearAnimation();
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Resources res = getContext().getResources();
                imageView.setImageResource(res.getIdentifier(GlobalUtils.fileNameFromUri(imageUri), "drawable", "com.zalvidor.tinnitus"));
            } else {
                // The spinner stays until the loader's onPostExecute sets the bitmap and clears
                // the animation.
                this.showSpinner(imageView);
                loader = new CustomImageBackgroundLoader(imageView);
                loader.execute(stimulus);
            }
        }
    }


}
