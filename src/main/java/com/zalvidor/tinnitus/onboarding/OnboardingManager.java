/*
 * Runs an onboarding tutorial drawn over the EQ screen as a sequence of overlays. Init binds views
 * from the host fragment's root, registers for back presses and audio callbacks, and shows overlay
 * a with a volume slider. continue_a moves to overlay b and starts the stimulus; continue_b hides
 * b and plays an orb animation whose points are injected as move events into the tspace view, and
 * overlay c appears when it ends. continue_c enters ENDING and arms the idle "tap save" hint,
 * while cancel or back at any step sets CANCELED and returns to the play screen. The state is
 * static, so the fragment reads it too and each new manager resets it.
 */
package com.zalvidor.tinnitus.onboarding;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.flurry.android.FlurryAgent;
import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.OnFragmentInteraction;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.customize.EqScreenFragment;
import com.zalvidor.tinnitus.customize.Orb;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.utils.Flurry;
import com.zalvidor.tinnitus.views.BackListener;

public class OnboardingManager implements ValueAnimator.AnimatorUpdateListener, TinnitusAudioManager.StimuliAudioListener, BackListener {
    /**
     * Static, so getState reports whatever the most recent write set; the constructor, reset,
     * setStateComplete, cancel and transitionToStateD all write it.
     */
    private static OnboardState onboardState = OnboardState.BEGIN;
    @InjectView(R.id.orb)
    Orb orb;
    View onBoardingLayout;
    View eqFragRootView;
    private SeekBar slider;
    private OnFragmentInteraction activityListener;
    private final EqScreenFragment eqFrag;
    /**
     * Base leg length in milliseconds; each animation leg lasts one or two multiples of it.
     */
    private final int ANIMATION_DURATION = 700;
    AnimatedPoint point;
    float initialX;
    float initialY;
    TextView tapSaveTextView;
    /**
     * Counts hint appearances. Once it reaches 2, showTapSave does nothing, so the hint appears at
     * most twice per manager.
     */
    private int timesTapSaveShown = 0;
    //runs when the user is idle on the tspace screen
    public Runnable showTapSave = new Runnable() {
        @Override
        public void run() {
            // The first run builds the hint view and adds it to the root, which must be a
            // RelativeLayout for the cast and the right-aligned rule. Later runs only make the
            // existing view visible again.
            if (tapSaveTextView == null && timesTapSaveShown < 2) {
                timesTapSaveShown += 1;
                tapSaveTextView = new TextView(OnboardingManager.this.eqFragRootView.getContext());
                tapSaveTextView.setText(eqFragRootView.getContext().getString(R.string.tapsave));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                tapSaveTextView.setBackgroundColor(App.context.getResources().getColor(R.color.dark_gray_brown));
                tapSaveTextView.setPadding(30, 30, 30, 30);
                tapSaveTextView.setTextAppearance(App.context, android.R.style.TextAppearance_Medium);
                tapSaveTextView.setLayoutParams(layoutParams);
                tapSaveTextView.setTextColor(Color.WHITE);
                Typeface myTypeface = Typeface.createFromAsset(App.context.getAssets(), "fonts/Muli-Regular.ttf");
                tapSaveTextView.setTypeface(myTypeface);
                ((RelativeLayout) eqFragRootView).addView(tapSaveTextView);
                FlurryAgent.logEvent(Flurry.Event.ONBOARDING_TUTORIAL_T_SPACE_IDLE.toString());
            } else if (timesTapSaveShown < 2) {
                timesTapSaveShown += 1;
                tapSaveTextView.setVisibility(View.VISIBLE);
                FlurryAgent.logEvent(Flurry.Event.ONBOARDING_TUTORIAL_T_SPACE_IDLE.toString());
            }
        }
    };

    public int positionOfLastStimulus;
    public OnboardingManager(EqScreenFragment frag) {
        eqFrag = frag;
        // Every new manager restarts the shared state at BEGIN.
        onboardState = OnboardState.BEGIN;
    }

    public void hideTapSave() {
        if (tapSaveTextView != null)
            tapSaveTextView.setVisibility(View.INVISIBLE);
    }

    public void Init(OnFragmentInteraction onFragmentInteraction, View eqFragRootView) {
        // Injection runs first, so orb and the button click handlers exist before setInitialState
        // uses the root.
        ButterKnife.inject(this, eqFragRootView);
        this.eqFragRootView = eqFragRootView;
        activityListener = onFragmentInteraction;
        // The back listener is removed when the orb animation starts, on cancel and on save, and
        // added again in showStateC.
        activityListener.addBackListener(this);
        setInitialState();
    }

    private void setInitialState() {
        ButterKnife.findById(eqFragRootView, R.id.onboard_layout_container).setVisibility(View.VISIBLE);
        ButterKnife.findById(eqFragRootView, R.id.onboard_c).setVisibility(View.GONE);
        // Multiflex is selected whatever the playback state. onBoardingCanceled later restores the
        // user's current stimulus.
        TinnitusAudioManager.getInstance().selectSourceForStimulus(StimulusManager.getInstance().getMultiflex());
        ImageButton imageButton = ButterKnife.findById(eqFragRootView, R.id.audio_button);
        // The audio button starts out matching whether sound is already playing, so
        // handleAudioPressed's toggle agrees with the real state.
        imageButton.setSelected(TinnitusAudioManager.getInstance().isPlaying());
        onBoardingLayout = ButterKnife.findById(eqFragRootView, R.id.onboard_a);
        slider = ButterKnife.findById(eqFragRootView, R.id.onboarding_slider);
        slider.setMax(TinnitusAudioManager.getInstance().getMaxVolume());
        slider.setProgress(TinnitusAudioManager.getInstance().getCurrentVolume());
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so setProgress from onSystemVolumeChanged also calls
                // changeVolume, passing the volume just read.
                if (seekBar.getId() == R.id.onboarding_slider) {
                    TinnitusAudioManager.getInstance().changeVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Overlay a swallows all touches, so the EQ beneath it cannot be dragged while it shows.
        retainTouchEvents();
        activityListener.blackenActionBar();
        // Removed again by the fragment's onDetach.
        TinnitusAudioManager.getInstance().addAudioListener(this);
    }

    public void showStateC() {
        // Needed because beginOrbAnimation removed the back listener for the duration of the
        // animation.
        activityListener.addBackListener(this);
        // onBoardingLayout is null when this runs from the fragment's up press in ENDING, because
        // transitionToStateD cleared it.
        if (onBoardingLayout != null) {
            onBoardingLayout.setVisibility(View.GONE);
        }
        onBoardingLayout = eqFragRootView.findViewById(R.id.onboard_c);
        onBoardingLayout.setVisibility(View.VISIBLE);
        retainTouchEvents();
        activityListener.blackenActionBar();
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    private void backPressed() {
        onBoardingCanceled();
    }

    public void removeBackListener() {
        activityListener.removeBackListener(this);
    }

    /**
     * Any cancel (back key or a cancel button) drops a pending "tap save" hint, marks the state
     * CANCELED, leaves for the play screen and restores the user's stimulus and modulation.
     */
    private void onBoardingCanceled() {
        // Removing the callback first keeps a queued hint from appearing over the play screen.
        App.handler.removeCallbacks(showTapSave);
        removeBackListener();
        onboardState = OnboardState.CANCELED;
        activityListener.changeToPlayScreenFragment();
        activityListener.whitenActionBar();
        FlurryAgent.logEvent(Flurry.Event.ONBOARDING_TUTORIAL_CANCELED.toString());

        // set audio manager back to the current stimulus.
        TinnitusAudioManager.getInstance().selectSourceForStimulus(StimulusManager.getInstance().getCurrentStimulus());
        TinnitusAudioManager.getInstance().revertToUserModulation();
    }

    @OnClick({R.id.cancel_a, R.id.cancel_b, R.id.cancel_c})
    void cancel() {
        onBoardingCanceled();
    }

    @OnClick(R.id.continue_a)
    void transitionToStateB() {
        // Overlay b becomes the tracked layout, so touch blocking and transitionToStateC act on
        // it. The stimulus starts so the user hears the sound.
        onBoardingLayout.setVisibility(View.GONE);
        onBoardingLayout = eqFragRootView.findViewById(R.id.on_board_b);
        retainTouchEvents();
        TinnitusAudioManager.getInstance().startStimulus();
        FlurryAgent.logEvent(Flurry.Event.ONBOARDING_TUTORIAL_QUICK_SETUP_NEXT.toString());
    }

    @OnClick(R.id.continue_b)
    void transitionToStateC() {
        Button continueB = onBoardingLayout.findViewById(R.id.continue_b);
        Button cancelB = onBoardingLayout.findViewById(R.id.cancel_b);
        // The buttons are disabled and the layout made transparent but left in place. It therefore
        // keeps consuming real touches during the animation, while fakeTouch sends moves straight
        // to the tspace view.
        cancelB.setClickable(false);
        continueB.setClickable(false);
        onBoardingLayout.setAlpha(0);
        retainTouchEvents();
        activityListener.whitenActionBar();
        beginOrbAnimation();
        eqFrag.disableHome();
        FlurryAgent.logEvent(Flurry.Event.ONBOARDING_TUTORIAL_WATCH_AND_LISTEN_NEXT.toString());
    }

    @OnClick(R.id.continue_c)
    void transitionToStateD() {
        onBoardingLayout.setVisibility(View.GONE);
        onBoardingLayout = null;
        // ENDING plus invalidateOptions makes the fragment rebuild its menu with the save item and
        // back button shown.
        onboardState = OnboardState.ENDING;
        activityListener.invalidateOptions();
        activityListener.whitenActionBar();
        // The first hint comes 2000 ms after entering ENDING unless a touch down or move cancels
        // it first.
        App.handler.postDelayed(showTapSave, 2000);
        FlurryAgent.logEvent(Flurry.Event.ONBOARDING_TUTORIAL_YOUR_TURN_NEXT.toString());
    }

    @OnClick(R.id.audio_button)
    void handleAudioPressed(ImageButton button) {
        // The state is toggled before it is read, so the branch acts on the new state; an
        // unselected button becomes selected and starts the stimulus.
        button.setSelected(!button.isSelected());
        if (button.isSelected()) {
            TinnitusAudioManager.getInstance().startStimulus();
            FlurryAgent.logEvent(Flurry.Event.ONBOARDING_TUTORIAL_PLAY_PRESSED.toString());
        } else {
            TinnitusAudioManager.getInstance().stopStimulus();
            FlurryAgent.logEvent(Flurry.Event.ONBOARDING_TUTORIAL_STOP_PRESSED.toString());
        }
    }

    private void retainTouchEvents() {
        onBoardingLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks every touch as consumed, so none reach the views below the
                // overlay.
                return true;
            }
        });
    }

    /**
     * Holds one x,y pair built up from the two animators of a leg, with x at index 0 and y at
     * index 1.
     */
    float[] updatedCoords = new float[2];

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (animation != null) {
            // Each animator reports only its own property, so a given update fills a single slot.
            if (animation.getAnimatedValue("x") != null) {
                updatedCoords[0] = Math.abs((Float) animation.getAnimatedValue("x"));
            } else if (animation.getAnimatedValue("y") != null) {
                updatedCoords[1] = Math.abs((Float) animation.getAnimatedValue("y"));
            }

            // A touch is sent only once both slots are non-zero, and then a fresh array starts the
            // next pair. For example, an x update of 540 followed by a y update of 960 sends
            // fakeTouch(540, 960); a coordinate of exactly 0 is never dispatched.
            if (updatedCoords[0] > 0.0f && updatedCoords[1] > 0.0f) {
                fakeTouch(updatedCoords[0], updatedCoords[1]);
                updatedCoords = new float[2];
            }
        }
    }

    public static OnboardState getState() {
        return onboardState;
    }

    public enum OnboardState {
        BEGIN, IN_PROGRESS, ENDING, COMPLETE, CANCELED;
    }

    @Override
    public void onStimulusStopped() {
    }

    @Override
    public void onStimulusStarted() {
    }

    @Override
    public void onSystemVolumeChanged() {
        // Keeps the slider in step with volume changes reported by the audio manager.
        slider.setProgress(TinnitusAudioManager.getInstance().getCurrentVolume());
    }

    public static void reset() {
        onboardState = OnboardState.BEGIN;
    }

    public static void setStateComplete() {
        onboardState = OnboardState.COMPLETE;
        FlurryAgent.logEvent(Flurry.Event.ONBOARDING_TUTORIAL_COMPLETED.toString());
    }

    private void beginOrbAnimation() {
        // Back presses do nothing during the animation; showStateC registers the listener again
        // when it ends.
        removeBackListener();
        // The path stays one orb size inside the root's edges. A root spanning 0 to 1080 with a
        // 100 px orb gives left 100 and right 980.
        int left = eqFragRootView.getLeft() + orb.getWidth();
        int right = eqFragRootView.getRight() - orb.getWidth();
        int top = eqFragRootView.getTop() + orb.getHeight();
        int bottom = eqFragRootView.getBottom() - orb.getHeight();

        // Integer division happens before the value is widened to float, so a right edge of 1081
        // gives 540, not 540.5.
        initialX = eqFragRootView.getRight() / 2;
        initialY = eqFragRootView.getBottom() / 2;

        orb.setPosition(initialX, initialY);
        // Legs are chained by start delay, each delay equalling the end of the previous leg. The
        // first runs from 0 to 700 ms, the next three each last 1400 ms starting at 700, 2100 and
        // 3500 ms, and the return to centre runs from 4900 to 5600 ms.
        createAnimation(initialX, initialY, left, bottom, 0, 1).start(); //center bottom left
        createAnimation(left, bottom, right, top, ANIMATION_DURATION, 2).start(); //bottom left top right
        createAnimation(right, top, right, bottom, 2100, 2).start(); //top right bottom right
        createAnimation(right, bottom, left, top, 3500, 2).start(); //bottom right back to top left
        AnimatorSet anims = createAnimation(left, top, initialX, initialY, 4900, 1);//back to center
        // Only the last leg has a listener, so overlay c appears once the orb path is back at the
        // centre.
        anims.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showStateC();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anims.start();
    }

    void fakeTouch(float x, float y) {
        // Down time is now and event time is 100 ms later; the event is a lone ACTION_MOVE with no
        // preceding down.
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, x, y, metaState);
        // Dispatching directly to tspace_container bypasses overlay b, which swallows real
        // touches.
        View tspaceView = eqFragRootView.findViewById(R.id.tspace_container);
        //Dispatch touch event to view
        tspaceView.dispatchTouchEvent(motionEvent);
    }


    /**
     * Builds one leg in which both axes move from the start point to the end point over
     * ANIMATION_DURATION times durationFactor, so a factor of 2 gives 1400 ms. Both animators
     * report to onAnimationUpdate, and the caller starts the set.
     */
    private AnimatorSet createAnimation(float lastX, float lastY, float nextX, float nextY, long startDelay, int durationFactor) {
        // Each call builds its own point. ObjectAnimator finds setX/setY by the property names "x"
        // and "y", so those setters must keep their names, and AnimatedPoint must stay public.
        point = new AnimatedPoint(lastX, lastY);
        ObjectAnimator animationX = ObjectAnimator.ofFloat(point, "x", nextX);
        animationX.setDuration(ANIMATION_DURATION * durationFactor);
        animationX.addUpdateListener(this);

        ObjectAnimator animationY = ObjectAnimator.ofFloat(point, "y", nextY);
        animationY.setDuration(ANIMATION_DURATION * durationFactor);
        animationY.addUpdateListener(this);

        AnimatorSet anims = new AnimatorSet();
        anims.playTogether(animationX, animationY);
        anims.setStartDelay(startDelay);
        return anims;
    }

    /**
     * Holds only the current coordinate the animators write; its values reach the screen through
     * onAnimationUpdate and fakeTouch.
     */
    public class AnimatedPoint {
        private float x, y;

        public AnimatedPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }
    }
}
