/*
 * Turns raw touch events on a RecyclerView into item tap and item hold callbacks. A
 * GestureDetector gets every intercepted event and records a tap or a long press in two flags.
 * After each event, a recorded gesture is reported for the row under the touch point and then
 * cleared. The listener never takes over the touch stream, so the list still scrolls normally.
 */
package com.zalvidor.tinnitus.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
{
  private OnItemClickListener mListener;
  GestureDetector clickDetector;
  private boolean isClick;
  private boolean isHold;

  public interface OnItemClickListener
  {
    void onItemClick(View view, int position);
    void onItemHold(View view, int position);
  }
  public RecyclerItemClickListener(Context context, OnItemClickListener listener)
  {
    mListener = listener;
    // Each gesture callback sets one flag and clears the other, so at most one kind is pending
    // when onInterceptTouchEvent checks them.
    clickDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
    {
      @Override
      public boolean onSingleTapUp(MotionEvent e)
      {
        isClick = true;
        isHold = false;
        return true;
      }
      @Override
      public void onLongPress(MotionEvent e)
      {
        isHold = true;
        isClick = false;
        super.onLongPress(e);
      }
    });
  }
  @Override
  public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e)
  {
    View childView = view.findChildViewUnder(e.getX(), e.getY());
    // A long press fires from the detector's timer between events. It is reported on the next
    // event that reaches here, usually the finger lifting, and onSingleTapUp is not called for
    // that lift.
    clickDetector.onTouchEvent(e);
    if (childView != null && mListener != null)
    {
      if (isHold)
      {
        // The position is what RecyclerView gives for the touched child. Each flag is cleared
        // right after reporting, so a gesture produces one callback.
        mListener.onItemHold(childView, view.getChildPosition(childView));
        isHold = false;
      }
      else if(isClick)
      {
        mListener.onItemClick(childView, view.getChildPosition(childView));
        isClick = false;
      }
    }
    else
    {
      // A tap or hold over no row is dropped, so it is not reported for a row touched later.
      isHold = false;
      isClick = false;
    }
    // Returning false leaves every event to the RecyclerView, which is why onTouchEvent is never
    // called and stays empty.
    return false;
  }

  @Override
  public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {}
  @Override
  public void onRequestDisallowInterceptTouchEvent(boolean b) {}
}
