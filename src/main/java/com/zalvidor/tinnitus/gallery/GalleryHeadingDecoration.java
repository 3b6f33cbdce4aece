/*
 * Adds section headings to a four-column photo grid. One tracker per AlbumType, indexed by
 * ordinal, records the first adapter position laid out for that album after a reset, together with
 * its view. getItemOffsets fills the trackers and pushes the row of four items starting at each
 * recorded position down by 7% of the screen width. onDraw then paints each album's title into
 * that gap above the recorded view. Recycling any holder resets the recorded positions of all
 * three trackers, so the next layout pass records them again.
 */
package com.zalvidor.tinnitus.gallery;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.enums.AlbumType;
import com.zalvidor.tinnitus.utils.DisplayUtils;
import com.zalvidor.tinnitus.views.PhotoThumbnailView;

public class GalleryHeadingDecoration extends RecyclerView.ItemDecoration implements RecyclerView.RecyclerListener
{
    Paint paint = new Paint();
    private int currentPosition;

    private ItemTracker stockItemTracker = new ItemTracker();
    private ItemTracker appItemTracker = new ItemTracker();
    private ItemTracker phoneItemTracker = new ItemTracker();
    /**
     * Items per grid row; the heading gap goes to this many positions starting at each album's
     * first recorded one.
     */
    private final int NUMBER_OF_COLUMNS = 4;
    /**
     * Indexed by AlbumType ordinal, so this order must stay STOCK, APP, PHONE to match the enum.
     */
    private ItemTracker[] trackers = { stockItemTracker, appItemTracker, phoneItemTracker };

    /**
     * Returns -1 until a PHONE item has passed through getItemOffsets since the last reset.
     */
    public int findFirstCameraRollItemPosition() {
        return phoneItemTracker.position;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        resetTrackers();

    }

    public void resetTrackers()
    {
        stockItemTracker.reset();
        appItemTracker.reset();
        phoneItemTracker.reset();
    }

    /**
     * Remembers the position and view that carry one album's heading; a position of -1 means none
     * is recorded yet.
     */
    private class ItemTracker
    {
        private View view;
        private int position = -1;
        private boolean onScreen = false;

        public void set(View v, int position, boolean onScreen)
        {
            view = v;
            this.position = position;
            this.onScreen = onScreen;
        }

        /**
         * Clears only the position; the old view stays, so onDraw may still draw a title against
         * it until another view is recorded.
         */
        public void reset()
        {
            position = -1;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        super.getItemOffsets(outRect, view, parent, state);

        // Every child must be a PhotoThumbnailView, or this cast throws ClassCastException.
        PhotoThumbnailView thumbnailView = (PhotoThumbnailView) view;
        currentPosition = parent.getChildPosition(view);
        // The ordinal picks the tracker below, e.g. an APP item uses trackers[1].
        int typeOrdinal = thumbnailView.getItem().getType().ordinal();

        // assign the appropriate tracker to this view, allowing position to be
        // stored, and allowing calls that occur only when this
        // specific item appears to fire.
        ItemTracker tracker = trackers[typeOrdinal];
        // Only the first view of an album laid out after a reset claims the tracker; a later call
        // for that same position refreshes the stored view, since rebinding can hand it a
        // different view object.
        if (tracker.position == -1 || tracker.position == currentPosition)
        {
            tracker.set(view, currentPosition, true);
        }

        //Left, Top, Right, Bottom 
        if (currentPosition >= tracker.position && currentPosition < tracker.position + NUMBER_OF_COLUMNS)
            outRect.set(0, (int) (DisplayUtils.getScreenWidth() * .07f), 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        super.onDraw(c, parent, state);

        // Each call passes the album the tracker belongs to, so a recorded view now bound to
        // another album's item draws nothing.
        drawTitleForTracker(c, phoneItemTracker, App.context.getString(R.string.camera_roll), AlbumType.PHONE);
        drawTitleForTracker(c, appItemTracker, App.context.getString(R.string.custom_photos), AlbumType.APP);
        drawTitleForTracker(c, stockItemTracker, App.context.getString(R.string.stock_photos), AlbumType.STOCK);
    }

    private void drawTitleForTracker(Canvas c, ItemTracker tracker, String title, AlbumType type)
    {
        PhotoThumbnailView view = (PhotoThumbnailView) tracker.view;

        if (view == null)
            return;

        if (view.getItem().getType() == type)
        {
            drawTitle(c, tracker.view, title);
        }
    }

    private void drawTitle(Canvas canvas, View child, String title)
    {
        int[] childLocation = new int[2];
        child.getLocationOnScreen(childLocation);
        int top = canvas.getClipBounds().top;

        // The title is drawn only while the child's on-screen top lies below the canvas clip top.
        if (childLocation[1] > top)
        {
            // A new TextView is built, styled, measured to the full canvas size and laid out at
            // the origin on every draw, then rendered through its drawing cache bitmap.
            TextView tv = new TextView(child.getContext());
            tv.setText(title);
            tv.setTextColor(Color.BLACK);
            tv.setDrawingCacheEnabled(true);

            Typeface myTypeface = Typeface.createFromAsset(App.context.getAssets(), "fonts/Muli-Regular.ttf");
            tv.setTypeface(myTypeface);

            tv.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(
                    canvas.getHeight(), View.MeasureSpec.EXACTLY));
            tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

            // x centres a child-width span on the screen; y is the child's top minus the same 7%
            // gap used in getItemOffsets (tv.getTop() is 0 after the layout above), e.g. on a
            // 1080-pixel-wide screen the title starts 75.6 pixels above the child.
            canvas.drawBitmap(tv.getDrawingCache(), DisplayUtils.getScreenWidth() / 2 - child.getWidth() / 2, child.getTop()
                    - (DisplayUtils.getScreenWidth() * .07f) + tv.getTop(), paint);
            tv.setDrawingCacheEnabled(false);
        }
    }
}
