/*
 * Shows the stimuli as full-page list items and picks one of three item layouts per stimulus type.
 * getItemViewType sorts each stimulus into a code, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder passes the stimulus at that position to the holder. Attach,
 * detach and recycle events from RecyclerView are forwarded to hooks on the holder, which do
 * nothing unless a subclass overrides them. The MultiFlex holder also plays a looping video behind
 * a cover image and fades the image out once the video is ready.
 */
package com.zalvidor.tinnitus.play;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.stimulus.CustomStimulus;
import com.zalvidor.tinnitus.stimulus.MultiFlexStimulus;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.stimulus.TinnitusStimulus;
import com.zalvidor.tinnitus.views.MultiFlexVideoView;
import com.zalvidor.tinnitus.views.StimulusView;

import java.util.List;

/**
 * Adapter for the recycler view that shows all the stimuli
 *
 * @see RecyclerView.Adapter
 */
public class StimulusAdapter extends RecyclerView.Adapter<StimulusAdapter.StimulusViewHolder> {
    /**
     * Kept as given, not copied, so changes to the caller's list show up in getItemCount and
     * binding.
     */
    private List<TinnitusStimulus> items;

    /**
     * Creates a new instance of the adapter
     *
     * @param modelData The list of model data to use
     */
    public StimulusAdapter(List<TinnitusStimulus> modelData) {
        // A null list is rejected here so that getItemCount and binding never need a null check.
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }

        items = modelData;
    }

    @Override
    public int getItemViewType(int position) {
        TinnitusStimulus stimulus = items.get(position);
        // Codes: MULTIFLEX for MultiFlex, CUSTOM for Custom, DEFAULT for any other stimulus.
        // MultiFlex is tested first, so it wins for a type that is both. These codes must match
        // the cases in onCreateViewHolder.
        return stimulus instanceof MultiFlexStimulus ? StimulusManager.MULTIFLEX : (stimulus instanceof CustomStimulus ? StimulusManager.CUSTOM : StimulusManager.DEFAULT);
    }

    @Override
    public StimulusViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        StimulusViewHolder viewHolder = null;
        View itemView = null;

        switch (viewType) {
            case StimulusManager.MULTIFLEX:
                // Inflated with attachToRoot false because RecyclerView adds the item view itself.
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.multiflex_stimulus_view,
                        viewGroup, false);
                viewHolder = new MultiFlexStimulusViewHolder(itemView);
                break;
            case StimulusManager.DEFAULT:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.default_stimulus_view,
                        viewGroup, false);
                viewHolder = new DefaultStimulusViewHolder(itemView);
                break;
            case StimulusManager.CUSTOM:
                itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_stimulus_view,
                        viewGroup, false);
                viewHolder = new CustomStimulusViewHolder(itemView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(StimulusViewHolder holder) {
        super.onViewRecycled(holder);
        holder.onRecycled();
    }

    @Override
    public void onViewDetachedFromWindow(StimulusViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetachedFromWindow();
    }

    @Override
    public void onBindViewHolder(StimulusViewHolder viewHolder, int position) {
        TinnitusStimulus stimulus = items.get(position);
        viewHolder.updateContents(stimulus);
    }

    @Override
    public void onViewAttachedToWindow(StimulusViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.attachedToWindow();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Used by the stimulus view holders
     */
    public interface IStimulusHolder {

        /**
         * Makes the slide data visible to the view
         *
         * @param stimulus The stimulus slide to get the data from
         */
        void updateContents(TinnitusStimulus stimulus);

        void onDetachedFromWindow();

        void attachedToWindow();

        void onRecycled();
    }


    /**
     * View holder for the stimulus slides
     */
    public abstract static class StimulusViewHolder extends RecyclerView.ViewHolder implements IStimulusHolder {

        /**
         * Stimulus last bound to this holder; StimulusRecyclerView reads it to move that stimulus
         * to the front.
         */
        protected TinnitusStimulus stimulus;
        protected StimulusView stimulusView;
        protected ImageView imageView;

        public StimulusViewHolder(View itemView) {
            super(itemView);
            // Each of the three item layouts must have a StimulusView as its root, or this cast
            // throws ClassCastException.
            stimulusView = (StimulusView) itemView;
            // Looked up in every layout, so each layout needs a view with this id for the
            // subclasses that use imageView.
            imageView = itemView.findViewById(R.id.stimulusImageView);
        }

        @Override
        public void onDetachedFromWindow() {
        }

        @Override
        public void attachedToWindow() {

        }

        @Override
        public void updateContents(TinnitusStimulus stimulus) {
            this.stimulus = stimulus;
            // The view gets the same stimulus as the holder, so both change together on each bind.
            stimulusView.stimulus = this.stimulus;
        }

        @Override
        public void onRecycled() {

        }
    }


    /**
     * Holder whose video loops behind imageView, which works as a cover until playback has
     * started.
     */
    public static class MultiFlexStimulusViewHolder extends StimulusViewHolder implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
        MultiFlexVideoView videoView;
        SurfaceHolder surfaceHolder;

        public MultiFlexStimulusViewHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.video);
            // Every MultiFlex item plays the same fixed raw resource, whatever the bound stimulus
            // is.
            videoView.setVideoURI(Uri.parse("android.resource://com.zalvidor.tinnitus/raw/clouds"));
            videoView.setOnPreparedListener(this);

            // The holder registers for surface events, but all three callbacks are left empty.
            surfaceHolder = videoView.getHolder();
            surfaceHolder.addCallback(this);
        }


        @Override
        public void onDetachedFromWindow() {
            // Makes the cover image fully opaque again after onPrepared faded it out, so the item
            // starts out covered the next time it is shown.
            imageView.setAlpha(1f);
            super.onDetachedFromWindow();
        }

        @Override
        public void attachedToWindow() {
            super.attachedToWindow();

        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            mp.setLooping(true);
            // Fades the cover to transparent over 700 ms after a 100 ms delay, so the video
            // surface shows once it has started.
            imageView.animate().alpha(0).setDuration(700).setStartDelay(100);

            // Playback starts 10 ms later on the app handler rather than straight away inside the
            // callback.
            App.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    videoView.start();
                }
            }, 10);

            // If no audio is playing, the video is paused 300 ms later and sought to 1 ms, so a
            // frame near the start stays visible instead of the cover image.
            if (!TinnitusAudioManager.getInstance().isPlaying()) {
                App.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        videoView.pause();
                        videoView.seekTo(1);
                    }
                }, 300);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    }

    public static class DefaultStimulusViewHolder extends StimulusViewHolder {

        public DefaultStimulusViewHolder(View itemView) {
            super(itemView);
        }


        @Override
        public void updateContents(TinnitusStimulus stimulus) {
            super.updateContents(stimulus);
            // Shows the stimulus image in the cover view; the MultiFlex holder sets no image.
            imageView.setImageURI(stimulus.getImageUri());
        }
    }


    public static class CustomStimulusViewHolder extends StimulusViewHolder {

        public CustomStimulusViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void updateContents(TinnitusStimulus stimulus) {
            super.updateContents(stimulus);
            // Binds the same way as the default holder, loading the stimulus image from its URI.
            imageView.setImageURI(stimulus.getImageUri());
        }
    }

}
