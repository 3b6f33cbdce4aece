/*
 * Maps each modulation rate, including none and uninitialized, to a fixed lowercase key string
 * that getValue returns.
 */
package com.zalvidor.tinnitus.enums;

public enum ModulationRate
{
    SLOW("modulation_slow"), MEDIUM("modulation_medium"), FAST("modulation_fast"), UNINITIALIZED(
            "uninitialized"), NONE("modulation_none");

    private String value;

    private ModulationRate(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
