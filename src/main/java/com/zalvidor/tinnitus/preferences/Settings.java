package com.zalvidor.tinnitus.preferences;

public final class Settings {

    /**
     * Name of the private SharedPreferences file that holds all keys below.
     */
    public final static String PREF_NAME = "TinnitusSettings";

    public final static String FIRST_RUN = "first_run";

    /**
     * Modulation save state key
     */
    public final static String MODULATION = "modulation";

    /**
     * The photo permission granted key.
     */
    public final static String PHOTO_PERMISSION_GRANTED = "photo_permission_granted";

}
