/*
 * Single lazily created stimulus. The first getInstance call fixes its image URI and Source, and
 * every later call returns that same object and ignores its arguments.
 */
package com.zalvidor.tinnitus.stimulus;

import com.zalvidor.tinnitus.enums.Source;

public class MultiFlexStimulus extends TinnitusStimulus {

    private static MultiFlexStimulus INSTANCE;

    private MultiFlexStimulus(String displayImageUriString, Source source) {
        super();
        this.imageUriString = displayImageUriString;
        this.source = source;
    }

    public static MultiFlexStimulus getInstance(String displayImageUriString, Source source){
        if (INSTANCE == null){
            INSTANCE = new MultiFlexStimulus(displayImageUriString, source);
        }
        return INSTANCE;
    }
}
