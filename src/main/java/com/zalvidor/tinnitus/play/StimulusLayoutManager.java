/*
 * Lays out the stimuli in a line, each one filling the list, and scrolls between them with a fixed
 * 500 ms decelerating animation that lines the target up with the start edge. When the scroll
 * ends, the requested position is reported to the listener set through setStimulusChangeListener.
 */
package com.zalvidor.tinnitus.play;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zalvidor.tinnitus.stimulus.StimulusManager;

public class StimulusLayoutManager extends LinearLayoutManager {
    /**
     * Has to be set before any smooth scroll runs, because onStop calls it without a null check.
     */
    private StimulusManager.StimulusChangeListener stimulusListener;

    public StimulusLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setStimulusChangeListener(StimulusManager.StimulusChangeListener listener) {
        stimulusListener = listener;
    }


    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, final RecyclerView.State state, final int position) {
        // Out-of-range targets, such as -1 or getItemCount, are logged and dropped without
        // starting a scroll.
        if (position >= getItemCount() || position < 0) {
            Log.e("Error", "Cannot scroll to " + position + ", item count is " + getItemCount());
            return;
        }

        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {

                    @Override
                    protected void onTargetFound(View targetView,
                                                 RecyclerView.State state, Action action) {
                        // With SNAP_TO_START, dx is the distance that puts the target's left edge
                        // on the list's left edge.
                        int dx = calculateDxToMakeVisible(targetView, getHorizontalSnapPreference());

                        // dx is negated to turn the view offset into a scroll distance, and the
                        // time is fixed at 500 ms whatever the distance.
                        action.update(-dx, action.getDy(), 500,
                                new DecelerateInterpolator());
                    }

                    @Override
                    protected void onStop() {
                        // Reports the requested position, not a measured one, whenever the
                        // scroller stops.
                        stimulusListener.onStimulusSelected(position);
                        super.onStop();
                    }

                    @Override
                    protected int getHorizontalSnapPreference() {
                        return SNAP_TO_START;
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return StimulusLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }
                };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        // Each item fills the list both ways, so exactly one stimulus fills the page once a scroll
        // settles.
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
    }

}
