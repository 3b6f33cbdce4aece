/*
 * Registers the app with the HockeyApp crash and update managers under a fixed app identifier, and
 * lets the update check be unregistered.
 */
package com.zalvidor.tinnitus.utils;

import android.app.Activity;
import android.content.Context;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public final class HockeyAppManager
{
  public static void CheckForCrashes(Context context)
  {
    CrashManager.register(context, "YOUR_HOCKEYAPP_APP_ID");
  }
  public static void CheckForUpdates(Activity activity)
  {
    UpdateManager.register(activity, "YOUR_HOCKEYAPP_APP_ID");
  }
  /**
   * Only the update registration is undone here; crash registration is left as it is.
   */
  public static void Unregister(){UpdateManager.unregister();}
}
