/*
 * Maps each sound source to a lowercase key string returned by getValue; HUSH's key is "noise",
 * not its own name.
 */
package com.zalvidor.tinnitus.enums;

public enum Source
{
    HUSH("noise"), CHIMES("chimes"), MARIMBA("marimba"), GUITAR("guitar"), RAIN("rain"),
    OCEAN("ocean"), BROOK("brook"), THUNDERSTORM("thunderstorm"), NATURE("nature"),
    RAINFOREST("rainforest"), FAN("fan"), FIRE("fire");

    private final String value;

    private Source(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
