/*
 * Binds views from the fragment's layout into an EqScreenFragment. inject looks up the orb view,
 * stores it in the target's _orb field, and sends touches on the container view to the fragment's
 * onTouch. reset clears the _orb field again.
 */
package com.zalvidor.tinnitus.customize;

import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;

import com.zalvidor.tinnitus.R;

public class EqScreenFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EqScreenFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.orb, "field '_orb'");
    target._orb = (Orb) view;
    view = finder.findRequiredView(source, R.id.tspace_container, "method 'onTouch'");
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(
          View p0,
          MotionEvent p1) {
        return target.onTouch(p0, p1);
      }
    });
  }

  public static void reset(EqScreenFragment target) {
    target._orb = null;
  }
}
