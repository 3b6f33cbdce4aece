/*
 * Fades the view's button layout in, holds it, then fades it out and hides it. The fade-in's end
 * listener starts the fade-out, so one call runs the whole cycle.
 */
package com.zalvidor.tinnitus.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.zalvidor.tinnitus.R;

public final class AnimationUtils
{
  public static void EaseViewInAndOut(View v,final int easingDuration,final int easeOutDelay)
  {
    if(v == null) return;
    final View view = v.findViewById(R.id.buttonLayout);

    view.animate().
            cancel();

    view.setAlpha(0);
    view.setVisibility(View.VISIBLE);
    // The start delay is reset to 0 because view.animate() returns the same animator each time,
    // and fadeOutView leaves its delay on it.
    view.animate().
            alpha(1).
            setDuration(easingDuration).
            setStartDelay(0)
            .setListener(new AnimatorListenerAdapter()
            {
              @Override
              public void onAnimationEnd(Animator animation)
              {
                fadeOutView(view,easingDuration,easeOutDelay);
              }
            });
  }
  public static void fadeOutView(final View view,final int easingDuration,final int easeOutDelay)
  {
    // The fade-out takes twice as long as the fade-in and starts after a wait. For example,
    // easingDuration 300 and easeOutDelay 2000 give 300 ms in, a 2000 ms hold, then 600 ms out.
    view.animate().alpha(0).
            setDuration(easingDuration * 2).
            setStartDelay(easeOutDelay).
            setListener(new AnimatorListenerAdapter()
            {
              @Override
              public void onAnimationEnd(Animator animation)
              {
                view.setVisibility(View.INVISIBLE);

              }
            });

  }
}
