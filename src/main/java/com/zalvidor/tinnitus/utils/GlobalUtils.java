package com.zalvidor.tinnitus.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public final class GlobalUtils
{
  public static final String bundleUrlKey = "url";

  /**
   * The folder dir under the app's external files storage, created if missing.
   */
  public static File getExternalStorage(Context context, String dir)
  {
    File folder = context.getExternalFilesDir(dir);
    folder.mkdirs();
    return folder;
  }

  /**
   * The last path segment, e.g. noise for android.resource://com.zalvidor.tinnitus/drawable/noise.
   */
  public static String fileNameFromUri(Uri uri)
  {
    return uri.getLastPathSegment();
  }

  /**
   * Side of a square gallery thumbnail, so that four fit across the screen.
   */
  public static int getThumbnailImageViewWidth(Context context)
  {
    return context.getResources().getDisplayMetrics().widthPixels / 4;
  }

  /**
   * The largest power of two that keeps the decoded image at least reqWidth by reqHeight.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
  {
    int inSampleSize = 1;
    while ((options.outWidth / (inSampleSize * 2)) >= reqWidth
        && (options.outHeight / (inSampleSize * 2)) >= reqHeight)
      inSampleSize *= 2;
    return inSampleSize;
  }

  public static boolean isExternalStorageWritable()
  {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }
}
