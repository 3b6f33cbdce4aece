/*
 * Shows an image given by URI inside a square view whose side comes from
 * GlobalUtils.getThumbnailImageViewWidth. setImageURI resolves URIs whose text contains "drawable"
 * to an app resource by file name and passes all others to ImageView, loading in the calling
 * thread; a rotating spinner is set first and its animation cleared at the end.
 */
package com.zalvidor.tinnitus.views;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.utils.GlobalUtils;

public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncImageView(Context context) {
        super(context);
    }

    /**
     * Puts the spinny drawable in place and turns it about its own centre, one full turn every
     * 3000 ms, repeating until clearAnimation is called.
     */
    private void showSpinner() {
        this.setScaleType(ScaleType.FIT_CENTER);
        this.setImageResource(R.drawable.spinny);
        RotateAnimation anim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(3000);
        // Start animating the image
        this.setAnimation(anim);
        this.startAnimation(anim);
    }

    @Override
    public void setImageURI(Uri uri) {
        this.setImageDrawable(null);
        showSpinner();
        // Set after showSpinner, so the loaded image is cropped to fill rather than fitted like
        // the spinner.
        this.setScaleType(ScaleType.CENTER_CROP);
        if (uri.toString().contains("drawable")) {
            Resources res = getContext().getResources();
            this.setImageResource(res.getIdentifier(GlobalUtils.fileNameFromUri(uri), "drawable", "com.zalvidor.tinnitus"));
        } else {
            super.setImageURI(uri);
        }
        this.clearAnimation();
    }

    /**
     * The parent's specs are measured and then overridden, so the view is always size by size,
     * e.g. a thumbnail width of 200 gives 200 x 200.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int size = GlobalUtils.getThumbnailImageViewWidth(this.getContext());
        this.setMinimumHeight(size);
        this.setMinimumWidth(size);
        this.setMeasuredDimension(size, size);
    }

}
