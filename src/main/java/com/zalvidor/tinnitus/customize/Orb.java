/*
 * A draggable orb view that inflates its own layout and runs a pulse animation on its outer image.
 * It reports its position by its center rather than its top-left corner. setPosition and the
 * overridden getX and getY all work in center coordinates, and isInBounds builds on them.
 */
package com.zalvidor.tinnitus.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.R;

public class Orb extends FrameLayout {

    private ImageView _pulseImage;
    private Animation _animation;
    private boolean moving;

    public Orb(Context context) {
        super(context);
        init();
    }

    public Orb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Orb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // In the layout editor the child layout and the animation are not loaded.
        if (!isInEditMode())
        {
            inflate(getContext(), R.layout.customize_orb, this);

            _pulseImage = findViewById(R.id.orb_outer_id);
            _animation = AnimationUtils.loadAnimation(App.context, R.anim.orb_pulse);
        }
    }

    public void setPosition(float x, float y) {
        // Converts the center to the top-left corner that setX and setY expect: a 100 px wide orb
        // centered at x 300 gets left 250.
        setX(x - (this.getWidth() / 2f));
        setY(y - (this.getHeight() / 2f));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Restarts the pulse when a touch is released; returning false leaves the event
        // unconsumed.
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            moving = false;
            startPulsing();
        }

        return false;
    }

    @Override
    public float getX() {
        // Adds half the width, so getX returns the horizontal center, matching what setPosition
        // takes.
        return super.getX() + (this.getWidth() / 2f);
    }

    @Override
    public float getY() {
        return super.getY() + (this.getHeight() / 2f);
    }

    public void startPulsing() {
        _pulseImage.startAnimation(_animation);
    }

    /**
     * Accepts a square around the center whose half-side is one orb width, using the width for the
     * vertical extent too. For a 100 px orb centered at (300, 400), x 200..400 and y 300..500
     * pass.
     */
    public boolean isInBounds(float x, float y) {
        // anywhere within one orb width of the center on all sides
        return ((x >= getX() - this.getWidth() && x <= getX() + this.getWidth()) &&
                (y >= getY() - this.getWidth() && y <= getY() + this.getWidth())) ;
    }
}
