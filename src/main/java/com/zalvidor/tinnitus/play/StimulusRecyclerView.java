/*
 * Gives the stimulus list page-by-page paging: each fling or finger release ends in a smooth
 * scroll to one whole position. The position is worked out from the current stimulus held by
 * StimulusManager, either from fling speed and direction or, on release, from how much of the
 * current item is on screen. A long press on any item except the first asks whether to move that
 * stimulus to the front, and logs the choice to Flurry. The view is always measured to the
 * screen's width and to its height minus the menu offset.
 */
package com.zalvidor.tinnitus.play;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.utils.DialogBuilder;
import com.zalvidor.tinnitus.utils.DisplayUtils;
import com.zalvidor.tinnitus.utils.Flurry;
import com.zalvidor.tinnitus.utils.RecyclerItemClickListener;

public class StimulusRecyclerView extends RecyclerView {

    public StimulusRecyclerView(Context context) {
        super(context);
        init();
    }

    public StimulusRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StimulusRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Skipped in the layout editor preview, where the touch listener and dialogs are not
        // needed.
        if (!isInEditMode()) {
            addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                }

                @Override
                public void onItemHold(View view, int position) {
                    // Position 0 is already first, so a long press there shows no dialog.
                    if (position != 0) {
                        // The holder is read when the press happens; the confirm action later uses
                        // the stimulus that holder has at that moment.
                        final StimulusAdapter.StimulusViewHolder holder = (StimulusAdapter.StimulusViewHolder) findViewHolderForPosition(position);
                        DialogBuilder.showConfirmationDialog(App.context.getString(R.string.cancel), App.context.getString(R.string.move_to_first), new Runnable() {
                            @Override
                            public void run() {
                                // findViewHolderForPosition may return null, and then confirming
                                // does nothing and logs nothing.
                                if (holder != null) {
                                    StimulusManager.getInstance().moveToFront(holder.stimulus);
                                    FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_CONTEXT_MENU_MOVE_TO_FIRST.toString());
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                FlurryAgent.logEvent(Flurry.Event.PLAY_SCREEN_CONTEXT_MENU_MOVE_TO_FIRST_CANCELED.toString());
                            }
                        });
                    }
                }
            }));
        }
    }

    private int getPositionForVelocity(int velocityX) {

        int newPos;
        int childCount = getChildCount();

        // With no children laid out, there is nothing to measure, so the target is position 0.
        if (childCount == 0) {
            newPos = 0;
        } else {
            int curPos = StimulusManager.getInstance().positionOfCurrentStimulus();

            // If the current item is half or less on screen, any fling steps one item in its
            // direction. Otherwise it takes at least 1500 px/s; for example, a fling of 800 on
            // item 3 with 70% showing stays on 3, and -2000 goes to 2.
            if (!isViewMoreThanHalfVisible(curPos)) {
                newPos = getTargetPosition(velocityX, curPos);
            } else {
                if (Math.abs(velocityX) >= 1500) {
                    newPos = getTargetPosition(velocityX, curPos);
                } else {
                    newPos = curPos;
                }
            }
        }
        return newPos;
    }

    private boolean isViewMoreThanHalfVisible(int viewPosition) {

        boolean isVisible = false;

        // If the item is not laid out, it counts as not more than half visible.
        View child = getLayoutManager().findViewByPosition(viewPosition);

        if (child != null) {
            Rect visibleRegion = new Rect();
            child.getGlobalVisibleRect(visibleRegion);
            // Compares the on-screen width to half the screen width; on a 1080-wide screen, 600
            // visible pixels (over 540) count as more than half.
            isVisible = visibleRegion.width() > DisplayUtils.getScreenWidth() / 2;
        }
        return isVisible;
    }

    private int getTargetPosition(int velocityX, int curPos) {
        // A negative velocity steps back one item and any other value steps forward, with no
        // clamping to the list bounds.
        return velocityX < 0 ? curPos - 1 : curPos + 1;
    }

    private int determineTarget(int viewPosition) {

        StimulusRecyclerView.LayoutManager lm = getLayoutManager();
        View child = lm.findViewByPosition(viewPosition);

        if (child != null) {
            Rect visibleRegion = new Rect();
            child.getGlobalVisibleRect(visibleRegion);

            int visibleWidth = visibleRegion.width();
            // An item that fills the whole screen width is already in place, so the position is
            // kept.
            if (visibleWidth != DisplayUtils.getScreenWidth()) {
                // An item clipped at the left edge with its right edge before mid-screen has
                // mostly left the screen, so the next item wins; on 1080 pixels, left 0 and right
                // 300 gives position + 1. The mirror case on the right gives position - 1.
                if (visibleRegion.left == 0 && visibleRegion.right < DisplayUtils.getScreenWidth() / 2) {
                    viewPosition++;
                } else if (visibleRegion.right == DisplayUtils.getScreenWidth() && visibleRegion.left > DisplayUtils.getScreenWidth() / 2) {
                    viewPosition--;
                }
            }
        }
        return viewPosition;
    }

    private int getFixScrollPos() {
        return determineTarget(StimulusManager.getInstance().positionOfCurrentStimulus());
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {

        // The fling becomes a single smooth scroll to one item; velocityY is ignored and returning
        // true marks the fling as handled.
        int pos = getPositionForVelocity(velocityX);
        smoothScrollToPosition(pos);

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // On ACTION_UP, super.onTouchEvent may already call fling, which starts a smooth scroll
        // before the check below.
        boolean ret = super.onTouchEvent(e);

        if ((e.getAction() == MotionEvent.ACTION_UP) || (e.getAction() == MotionEvent.ACTION_CANCEL)) {
            // Snapping only happens when no fling scroll is running, so a fling target is not
            // overridden by the release snap.
            if (!getLayoutManager().isSmoothScrolling()) {
                smoothScrollToPosition(getFixScrollPos());
            }
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's measure specs are replaced by exact screen-based sizes, with the menu
        // offset taken off the height.
        heightSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight() - DisplayUtils.getMenuOffset(), MeasureSpec.EXACTLY);
        widthSpec = MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);
    }
}
