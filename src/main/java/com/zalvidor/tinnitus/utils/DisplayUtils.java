/*
 * Caches the screen width and height and a bottom-menu offset as static fields shared by the whole
 * app. The width and height are looked up from the default display on first use, when the cached
 * value is still 0 or below.
 */
package com.zalvidor.tinnitus.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalvidor.tinnitus.App;

public final class DisplayUtils
{
  private static int menuOffset;
  private static int ScreenWidth;
  private static int ScreenHeight;

  public static int getScreenWidth()
  {
    // The width is looked up only once. After that the cached value is returned, even if the
    // display later changes.
    if(ScreenWidth <= 0)
      DetermineDisplayWidthPixels();
    return ScreenWidth;
  }
  private static int DetermineDisplayWidthPixels()
  {
    WindowManager wm = (WindowManager) App.context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    return ScreenWidth = dm.widthPixels;
  }
  /**
   * Always queries the display again and overwrites the cached height, even when a value was set
   * through setViewHeight.
   */
  public static int GetDisplayHeightPixels(Context context)
  {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    DisplayMetrics dm = new DisplayMetrics();
    display.getMetrics(dm);
    ScreenHeight = dm.heightPixels;
    return ScreenHeight;
  }
  public static int getScreenHeight()
  {
    if(ScreenHeight <= 0) {GetDisplayHeightPixels(App.context);}
    return ScreenHeight;
  }
  public static void setBottomBarOffset(int totalHeightOfExposedPortions)
  {
    menuOffset = totalHeightOfExposedPortions;
  }
  /**
   * Returns whatever setBottomBarOffset last stored, or 0 if it was never called.
   */
  public static int getMenuOffset()
  {
    return menuOffset;
  }

  /**
   * Replaces the cached height. getScreenHeight returns this value until GetDisplayHeightPixels is
   * called again, and a value of 0 or below triggers a fresh lookup.
   */
  public static void setViewHeight(int height)
  {
    ScreenHeight = height;
  }
}
