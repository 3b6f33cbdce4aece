/*
 * Lists command kinds: three modulation speeds and none, then setup, start, stop, select and EQ.
 */
package com.zalvidor.tinnitus.enums;

public enum CommandSpecifier
{
    Modulation_Slow, Modulation_Medium, Modulation_Fast, Modulation_none, Setup, Start, Stop, Select, EQ
}
