/*
 * Holds one sound stimulus's settings: a sixteen-entry equalizer with each entry starting at -20,
 * volume and frequency factors, a Source, and display and thumbnail image URIs. The URIs are kept
 * as strings and parsed into Uri on each read. copy takes every field from another stimulus and
 * clones the equalizer so the two do not share an array.
 */
package com.zalvidor.tinnitus.stimulus;

import android.net.Uri;

import com.zalvidor.tinnitus.enums.Source;

public abstract class TinnitusStimulus {

    protected float[] equalizer = {-20, -20, -20, -20, -20, -20, -20, -20, -20, -20, -20, -20, -20, -20, -20, -20};

    protected String imageUriString;
    protected String imageThumbnailUriString;
    protected float volumeFactor;
    protected float frequencyFactor;
    protected Source source;

    public void setEqualizer(float[] equalizer){
        // Stores the caller's array itself, so later changes to it show here; getEqualizer
        // likewise returns the live array.
        this.equalizer = equalizer;
    }

    public void setDisplayImageUriString(String s){
        this.imageUriString = s;
    }

    public Uri getImageUri() {
        return imageUriString == null ? null : Uri.parse(imageUriString);
    }

    public String getImageUriString() {
        return imageUriString;
    }

    public Source getSource(){
        return source;
    }

    public void setSource(Source source){
        this.source = source;
    }

    public float getVolumeFactor() {
        return volumeFactor;
    }

    public float getFrequencyFactor() {
        return frequencyFactor;
    }
    public float[] getEqualizer() {
        return equalizer;
    }

    public void copy(TinnitusStimulus sourceStimulus) {
        this.equalizer = sourceStimulus.equalizer.clone();
        this.setDisplayImageUriString(sourceStimulus.getImageUriString());
        // setThumbnailUri ignores null, so copying from a stimulus without a thumbnail keeps this
        // one's current thumbnail.
        this.setThumbnailUri(sourceStimulus.getImageThumbnailUri());
        this.volumeFactor = sourceStimulus.volumeFactor;
        this.frequencyFactor = sourceStimulus.frequencyFactor;
        this.source = sourceStimulus.source;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        if (thumbnailUri == null){
            return;
        }
        this.imageThumbnailUriString = thumbnailUri.toString();
    }

    public Uri getImageThumbnailUri() {
        return imageThumbnailUriString == null ? null : Uri.parse(imageThumbnailUriString);
    }
}
