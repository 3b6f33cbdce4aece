/*
 * Stimulus made as an editable copy of another, with setters for the volume and frequency factors.
 * volumeFactor starts at 0, and isTemp marks an edit copy that is written back instead of added.
 */
package com.zalvidor.tinnitus.stimulus;

public class CustomStimulus extends TinnitusStimulus {

    private boolean isTemp;

    public CustomStimulus(){
        Init();
    }

    private void Init(){
        volumeFactor = 0;
        isTemp = false;
    }

    public void setCustomVolumeFactor(float f){
        this.volumeFactor = f;
    }

    public void setCustomFrequencyFactor(float f){
        this.frequencyFactor = f;
    }

    public boolean isTemp() {
        return isTemp;
    }

    public void setIsTemp(boolean temp) {
        isTemp = temp;
    }
}
