/*
 * Base for full-screen stimulus panes: a FrameLayout holding the current TinnitusStimulus, which
 * subclasses set and draw in update. It supplies a shared rotating spinner and
 * CustomImageBackgroundLoader, which decodes a stimulus image file off the UI thread and replaces
 * the spinner when done. onMeasure always sizes the view to the screen width and to the screen
 * height less the menu offset, whatever the parent asks.
 */
package com.zalvidor.tinnitus.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.gallery.ImageManager;
import com.zalvidor.tinnitus.stimulus.TinnitusStimulus;
import com.zalvidor.tinnitus.utils.DisplayUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class StimulusView extends FrameLayout {
    /**
     * Set by subclasses in update and null until then.
     */
    public TinnitusStimulus stimulus;
    public int color;

    public StimulusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public StimulusView(Context context) {
        super(context);

    }

    public abstract void update(TinnitusStimulus stimulus);

    /**
     * Requires update to have been called first, since stimulus is read without a null check.
     */
    public String getImageURIString() {
        return stimulus.getImageUriString();
    }

    /**
     * Centres the spinny drawable unscaled and rotates it about its centre, one turn per 3000 ms,
     * until clearAnimation is called.
     */
    protected void showSpinner(ImageView imageView) {
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.spinny);
        RotateAnimation anim = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(3000);
        // Start animating the image
        imageView.setAnimation(anim);
        imageView.startAnimation(anim);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are replaced with exact sizes, e.g. a 1080 x 1920 screen with a 150
        // menu offset measures 1080 x 1770.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight() - DisplayUtils.getMenuOffset(), View.MeasureSpec.EXACTLY);
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), View.MeasureSpec.EXACTLY), heightMeasureSpec);
    }


    /**
     * After cancel(true), AsyncTask skips onPostExecute, and CustomStimulusView relies on that
     * when a new stimulus arrives.
     */
    class CustomImageBackgroundLoader extends AsyncTask<TinnitusStimulus, Void, Bitmap> {
        private final WeakReference<ImageView> viewWeakReference;


        public CustomImageBackgroundLoader(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            viewWeakReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(TinnitusStimulus... params) {
            // params comes from the execute() call: params[0] is the stimulus.
            TinnitusStimulus stimulus = params[0];
            Bitmap bm = null;
            Uri imageUri = stimulus.getImageUri();

            final String imagePath = imageUri.getPath();

            // Only files under ImageManager.FULL_IMAGE_DIR are decoded, at full size with no
            // sampling; any other URI returns null and leaves the spinner showing.
            if (imageUri.toString().contains(ImageManager.FULL_IMAGE_DIR)) {
                File imgFile = new File(imagePath);
                if (imgFile.exists()) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = false;
                    bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), o);
                }
            }

            return bm;
        }

        protected void onPostExecute(Bitmap bm) {
            // Once complete, see if ImageView is still around and set bitmap.
            if (bm != null) {
                final ImageView imageView = viewWeakReference.get();

                if (imageView != null) {
                    imageView.setImageBitmap(bm);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.clearAnimation();
                }
            }
        }
    }


}
