/*
 * Shows an image given by URI, decoding files off the UI thread. setImageURI stores the URI, shows
 * a rotating spinner and cancels any earlier BitmapWorkerTask so a stale decode cannot replace the
 * new image. URIs whose text contains "drawable" are resolved at once to an app resource by file
 * name. Other URIs are read as file paths and decoded by the task, which downsamples toward half
 * the screen width and, on success, swaps the spinner for the bitmap.
 */
package com.zalvidor.tinnitus.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.utils.DisplayUtils;
import com.zalvidor.tinnitus.utils.GlobalUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class GallerySelectedImageView extends ImageView {

    private Uri mUri;
    /**
     * The decode started by the latest setImageURI call, kept so the next call can cancel it.
     */
    private BitmapWorkerTask task;

    public GallerySelectedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GallerySelectedImageView(Context context) {
        super(context);
    }

    private void showSpinner() {
        this.setScaleType(ScaleType.CENTER);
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
        mUri = uri;
        showSpinner();
        if (task != null) {
            task.cancel(true);
        }
        // A fresh task is made on every call, even on the drawable path, where it is never
        // executed.
        task = new BitmapWorkerTask(this);
        if (!mUri.toString().contains("drawable")) {
            task.execute(mUri);


        } else {
            this.setScaleType(ScaleType.CENTER_CROP);

            Resources res = getContext().getResources();
            this.setImageResource(res.getIdentifier(GlobalUtils.fileNameFromUri(mUri), "drawable", "com.zalvidor.tinnitus"));

            this.clearAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions are measured against the height spec.
        super.onMeasure(heightMeasureSpec, heightMeasureSpec);
    }


    private class BitmapWorkerTask extends AsyncTask<Uri, Void, Bitmap> {
        private String  imagePath = null;
        private final WeakReference<View> viewWeakReference;
        private Context context;

        public BitmapWorkerTask(View v) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            context = v.getContext();
            viewWeakReference = new WeakReference<>(v);
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            // Only the URI's path is used, so the URI must name a local file; a missing file
            // yields null and the spinner stays.
            imagePath = params[0].getPath();
            Bitmap bm = null;
            System.gc();
            File imgFile = new File(imagePath);
            if (imgFile.exists()) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                // The first pass reads only the image bounds into o without allocating pixels, so
                // the sample size can be chosen before the real decode.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgFile.getAbsolutePath(), o);
                // The target is half the screen width on both axes;
                // GlobalUtils.calculateInSampleSize turns the bounds into the reduction factor.
                o.inSampleSize = GlobalUtils.calculateInSampleSize(o, (DisplayUtils.getScreenWidth() / 2), (DisplayUtils.getScreenWidth() / 2));
                o.inJustDecodeBounds = false;
                bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), o);
            }
            return bm;
        }



        protected void onPostExecute(Bitmap bm) {
            // Once complete, see if ImageView is still around and set bitmap.
            if (!isCancelled() && viewWeakReference != null && bm != null) {
                final View v = viewWeakReference.get();

                if (v != null) {
                    if (bm != null) {
                        GallerySelectedImageView.this.setScaleType(ScaleType.CENTER_CROP);
                        ((ImageView) v).setImageBitmap(bm);
                        GallerySelectedImageView.this.clearAnimation();
                    }
                }
            }
        }
    }

}
