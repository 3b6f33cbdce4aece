package com.zalvidor.tinnitus.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroller whose single child holds pages as wide as this view. While disabled it
 * ignores touches, so only scrollToPage moves it.
 */
public class PagingScrollView extends HorizontalScrollView
{
    public PagingScrollView(Context context)
    {
        super(context);
    }

    public PagingScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        final ViewGroup pages = (ViewGroup) getChildAt(0);
        for (int i = 0; i < pages.getChildCount(); i++)
            pages.getChildAt(i).getLayoutParams().width = w;
        // A layout request made during layout is dropped, so it is posted.
        post(new Runnable() {
            @Override
            public void run()
            {
                pages.requestLayout();
            }
        });
    }

    public int getCurrentPage()
    {
        return getWidth() == 0 ? 0 : Math.round((float) getScrollX() / getWidth());
    }

    public void scrollToPage(int page)
    {
        smoothScrollTo(page * getWidth(), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return isEnabled() && super.onTouchEvent(ev);
    }
}
