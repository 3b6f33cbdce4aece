/*
 * Binds OnboardingManager to its views. inject looks up each id in source, stores the orb view
 * into the target's orb field and attaches a click listener to every tutorial button, while reset
 * clears that field. Each lookup is required, so the layout must contain all eight ids: the orb,
 * three cancel buttons, three continue buttons and the audio button.
 */
package com.zalvidor.tinnitus.onboarding;

import android.view.View;
import android.widget.ImageButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.customize.Orb;

public class OnboardingManager$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final OnboardingManager target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.orb, "field 'orb'");
    target.orb = (Orb) view;
    view = finder.findRequiredView(source, R.id.cancel_a, "method 'cancel'");
    // Debounced listeners drop a click that arrives before the previous one has been handled, so a
    // quick double tap does not cancel or advance twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.cancel();
      }
    });
    // All three cancel buttons, one per overlay, lead to the same cancel method.
    view = finder.findRequiredView(source, R.id.cancel_b, "method 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_c, "method 'cancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.cancel();
      }
    });
    // Each continue button moves the tutorial one overlay forward: a to B, b to C and c to D.
    view = finder.findRequiredView(source, R.id.continue_a, "method 'transitionToStateB'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.transitionToStateB();
      }
    });
    view = finder.findRequiredView(source, R.id.continue_b, "method 'transitionToStateC'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.transitionToStateC();
      }
    });
    view = finder.findRequiredView(source, R.id.continue_c, "method 'transitionToStateD'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        target.transitionToStateD();
      }
    });
    view = finder.findRequiredView(source, R.id.audio_button, "method 'handleAudioPressed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          android.view.View p0
      ) {
        // The clicked view itself is passed, cast to ImageButton, so handleAudioPressed can toggle
        // its selected state.
        target.handleAudioPressed(
            (ImageButton) p0
        );
      }
    });
  }

  public static void reset(OnboardingManager target) {
    // Only the orb field is cleared; the click listeners stay on the views.
    target.orb = null;
  }
}
