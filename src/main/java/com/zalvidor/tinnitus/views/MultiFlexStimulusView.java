/*
 * Links a stimulus screen's video to the global TinnitusAudioManager. The view registers as an
 * audio listener, starts its MultiFlexVideoView when a stimulus starts and pauses it when one
 * stops. The video and poster are found after inflation, so callbacks that arrive before
 * onFinishInflate see a null video and do nothing.
 */
package com.zalvidor.tinnitus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.stimulus.TinnitusStimulus;

public class MultiFlexStimulusView extends StimulusView implements TinnitusAudioManager.StimuliAudioListener {
    MultiFlexVideoView video;
    private View posterImage;

    public MultiFlexStimulusView(Context context) {
        super(context);
        init();
    }

    public MultiFlexStimulusView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
    	// Registers as soon as the view is built, before it is attached to a window.
    	TinnitusAudioManager.getInstance().addAudioListener(this);
    }

    // Removed on detach and added again on attach, so a discarded view gets no callbacks. A view
    // attached again prepares its video anew, which picks up whether audio is playing.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TinnitusAudioManager.getInstance().addAudioListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TinnitusAudioManager.getInstance().removeAudioListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onStimulusStarted uses posterImage whenever video is non-null, so both IDs are expected
        // in the inflated layout.
        video = this.findViewById(R.id.video);
        posterImage = this.findViewById(R.id.stimulusImageView);
    }

    public void update(TinnitusStimulus stimulus) {
 
    }

    @Override
    public void onStimulusStopped() {
        if (video != null) {
        	video.pause();
        }
    }

	@Override
	public void onStimulusStarted() {
        if (video != null) {
        	video.start();
        	// Fades the poster out after 100 ms over 500 ms to uncover the playing video; stopping
        	// does not fade it back in.
        	posterImage.animate().alpha(0).setStartDelay(100).setDuration(500);
        }
	}
 

    @Override
    public void onSystemVolumeChanged() {
        // No-op
    }
}
