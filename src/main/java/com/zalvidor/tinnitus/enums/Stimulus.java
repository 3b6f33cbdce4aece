/*
 * Names the three stimulus kinds: multiflex, default and custom.
 */
package com.zalvidor.tinnitus.enums;

public enum Stimulus
{
    MULTIFLEX, DEFAULT, CUSTOM
}
