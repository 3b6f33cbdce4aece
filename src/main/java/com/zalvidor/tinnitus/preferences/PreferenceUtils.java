/*
 * Reports whether the app runs for the first time, using a private preference flag that defaults
 * to true and is set false on the first check.
 */
package com.zalvidor.tinnitus.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalvidor.tinnitus.App;

public class PreferenceUtils {
    public static boolean isFirstRun(){
        SharedPreferences prefs = App.context.getSharedPreferences(Settings.PREF_NAME, Context.MODE_PRIVATE);
        boolean firstRun = prefs.getBoolean(Settings.FIRST_RUN, true);

        if (firstRun){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(Settings.FIRST_RUN, false);
            // commit writes synchronously, so every later call returns false.
            editor.commit();
        }

        return firstRun;
    }
}
