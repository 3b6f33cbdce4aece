/*
 * Stimulus for a built-in sound, set at construction to one Source and its display image URI
 * string.
 */
package com.zalvidor.tinnitus.stimulus;

import com.zalvidor.tinnitus.enums.Source;

public class DefaultStimulus extends TinnitusStimulus {


    public DefaultStimulus(String displayImageUriString, Source source) {
        super();
        this.imageUriString = displayImageUriString;
        this.source = source;
    }
}
