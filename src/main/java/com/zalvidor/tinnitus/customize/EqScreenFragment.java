/*
 * Lets the user shape an equalizer by dragging an orb across a touch area. Each accepted touch is
 * mapped linearly to a frequency factor (horizontal) and a volume factor (vertical). determineEq
 * turns these factors into 16 equalizer values, which are stored on the pending stimulus and sent
 * to the audio manager at once. After the first layout, onGlobalLayout places the orb from the
 * pending stimulus's saved factors and computes the touch bounds, and touches are rejected until
 * then. Menu, home and back actions save the pending stimulus, move on to the gallery, or cancel
 * by restoring the current stimulus's equalizer.
 */
package com.zalvidor.tinnitus.customize;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnTouch;

import com.flurry.android.FlurryAgent;
import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.OnFragmentInteraction;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.onboarding.OnboardingEqFragment;
import com.zalvidor.tinnitus.stimulus.CustomStimulus;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.utils.Flurry;
import com.zalvidor.tinnitus.utils.NotificationUtils;
import com.zalvidor.tinnitus.views.BackListener;

/**
 * Acts as the touch listener for both the root view (set in Init) and the tspace_container view
 * (set through the injector), and as the host's back listener while attached.
 */
public class EqScreenFragment extends Fragment implements View.OnTouchListener,
        ViewTreeObserver.OnGlobalLayoutListener, BackListener {

    /**
     * Set in onAttach and nulled in onDetach; the menu and button handlers call it, so they need
     * the fragment to be attached.
     */
    protected OnFragmentInteraction activityListener;

    @InjectView(R.id.orb) Orb _orb;

    private View _root;
    /**
     * Guards setAcceptableDimensions so the bounds are computed at most once for each fragment
     * instance.
     */
    private boolean _dimensionsSet;
    private CustomStimulus _customStimulus;

    /**
     * Last factors taken from a touch, in -1..1 when the touch lies inside the mapped span;
     * determineEq reads these fields, so updateEq sets them first.
     */
    private float volumeFactor;
    private float frequencyFactor;
    private float[] currentEq;

    /**
     * Touch bounds inset by half the orb width. They stay 0 until setAcceptableDimensions runs,
     * and while all four are 0, isInScreenBounds rejects every point.
     */
    private float MaxY;
    private float MaxX;
    private float MinX;
    private float MinY;

    /**
     * Set when Save is used and reset on attach. While it is true and no edit is in progress,
     * onCreateOptionsMenu leaves both action items at their inflated visibility.
     */
    private boolean userPressedSave = false;

    private void setAcceptableDimensions() {
        // Waits until the root has a nonzero height, that is, until it has been laid out. The orb
        // width is an int, so halving it truncates: a 61 px orb gives a 30 px inset.
        if (!_dimensionsSet && _root.getHeight() != 0)
        {
            // inset by half the size of the orb
            float halfOrb = _orb.getWidth() / 2;

            MinY = _root.getTop() + halfOrb;
            MinX = _root.getLeft() + halfOrb;
            MaxY = _root.getBottom() - halfOrb;
            MaxX = _root.getRight() - halfOrb;

            _dimensionsSet = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // This cast is outside the try, so a context that is not an Activity fails here with a
        // plain ClassCastException, without the message built below.
        Activity activity = (Activity)context;

        // Verify that the host activity implements the callback interfaces
        try {
            // Keep the host as listener so we can send events to it
            activityListener= (OnFragmentInteraction) activity;
            // Registers for back presses so onBackPressed can cancel the edit; onDetach undoes
            // this.
            activityListener.addBackListener(this);
            userPressedSave = false;
        } catch (ClassCastException e) {
            // The context doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activityListener.removeBackListener(this);
        activityListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Decides which action item is shown: Save when an existing stimulus is being edited, Next
        // when a new one is being created.
        boolean isEditing = StimulusManager.getInstance().currentlyEditing();

        inflater.inflate(R.menu.create_menu, menu);

        Typeface myTypeface = Typeface.createFromAsset(App.context.getAssets(), "fonts/Muli-Regular.ttf");

        final MenuItem menuItemNext = menu.findItem(R.id.action_create_next);
        final MenuItem menuItemSave = menu.findItem(R.id.action_save);

        // Both actions use custom Button action views, whose clicks do not reach
        // onOptionsItemSelected, so each click listener calls the same handler as the matching
        // menu case.
        Button buttonNext = new Button(getActivity());
        buttonNext.setBackgroundColor(Color.TRANSPARENT);
        buttonNext.setTextSize(18f);
        buttonNext.setText(R.string.next);
        buttonNext.setTypeface(myTypeface);
        buttonNext.setTextColor(Color.BLACK);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPressedNext();
            }
        });
        menuItemNext.setActionView(buttonNext);

        Button buttonSave = new Button(getActivity());
        buttonSave.setBackgroundColor(Color.TRANSPARENT);
        buttonSave.setTextSize(18f);
        buttonSave.setText(R.string.save);
        buttonSave.setTypeface(myTypeface);
        buttonSave.setTextColor(Color.BLACK);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userPressedSave();
            }
        });
        menuItemSave.setActionView(buttonSave);

        // Neither branch runs when creating after Save was pressed, so both items keep the
        // visibility set by the menu resource.
        if (isEditing) {
            menu.findItem(R.id.action_save).setVisible(true);
            menu.findItem(R.id.action_create_next).setVisible(false);
        } else if (!isEditing && !userPressedSave) {
            menu.findItem(R.id.action_create_next).setVisible(true);
            menu.findItem(R.id.action_save).setVisible(false);
        }

        // Turns the home button into a Cancel action and locks the navigation drawer while this
        // menu is shown.
        setEnableActionBarCancel(true);
        activityListener.setNavDrawerEnabled(false);
    }

    /**
     * Uses the platform ActionBar of getActivity(), so it needs an attached activity that has an
     * action bar.
     */
    protected void setEnableActionBarCancel(boolean enabled) {
        final ActionBar actionBar = getActivity().getActionBar();
        if (enabled) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.cancel));
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setTitle(null);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                userPressedCancel();
                break;
            case R.id.action_create_next:
                userPressedNext();
                break;
            case R.id.action_save:
                userPressedSave();
                break;
        }
        // Every item counts as handled, including ids not matched above.
        return true;
    }

    /**
     * Moves to the gallery without saving here, then reverts the audio manager to the user's
     * modulation.
     */
    private void userPressedNext() {
        activityListener.changeToGalleryFragment();
        FlurryAgent.logEvent(Flurry.Event.CREATE_NEW_SOUND_EDITED.toString());
        TinnitusAudioManager.getInstance().revertToUserModulation();
    }

    public void userPressedSave() {
        // Set before the screen change, so any menu rebuild from this point skips the branch that
        // shows Next.
        userPressedSave = true;
        activityListener.changeToPlayScreenFragment();
        StimulusManager.getInstance().saveNewlyCreatedStimulus();
        TinnitusAudioManager.getInstance().revertToUserModulation();
        FlurryAgent.logEvent(Flurry.Event.EDIT_EXISTING_SOUND_COMPLETE.toString());
        FlurryAgent.logEvent(Flurry.Event.TSPACE_COMPLETED.toString());
    }

    private void userPressedCancel() {
        // Restores the live equalizer from the current stimulus, then logs the cancel by reading
        // currentlyEditing before cancelPendingStimulusEdit runs.
        TinnitusAudioManager.getInstance().setEq(StimulusManager.getInstance().getCurrentStimulus().getEqualizer());
        TinnitusAudioManager.getInstance().revertToUserModulation();
        captureCanceledFlurryEvent();
        StimulusManager.getInstance().cancelPendingStimulusEdit();
        activityListener.changeToPlayScreenFragment();
        FlurryAgent.logEvent(Flurry.Event.TSPACE_CANCELED.toString());
    }

    /*get information about if the user canceled their editing or creating*/
    private void captureCanceledFlurryEvent() {
        if (!StimulusManager.getInstance().currentlyEditing())
            FlurryAgent.logEvent(Flurry.Event.CREATE_NEW_CANCELED.toString());
        else
            FlurryAgent.logEvent(Flurry.Event.EDIT_EXISTING_SOUND_CANCELED.toString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _root = inflater.inflate(R.layout.fragment_create_screen, container, false);

        // Injects _orb and binds the container's touch listener before Init registers its own
        // listeners.
        ButterKnife.inject(this, _root);

        Init();
        return _root;
    }

    private void Init() {
        FlurryAgent.logEvent(Flurry.Event.TSPACE_STARTED.toString());
        new NotificationUtils.updateNotifAsync().execute(false);
        setHasOptionsMenu(true);

        _root.setOnTouchListener(this);

        // If this is null, onGlobalLayout never computes the bounds, so onTouch rejects every
        // point and updateEq is never reached.
        _customStimulus = StimulusManager.getInstance().getPendingStimulus();

        // Orb placement needs the root's measured size, so it waits for the first global layout.
        ViewTreeObserver vto = _root.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(this);
    }

    /**
     * Reverses the Cancel setup that onCreateOptionsMenu applies to the action bar.
     */
    public void disableHome() {
        setEnableActionBarCancel(false);
    }

    @Override
    @OnTouch(R.id.tspace_container)
    public boolean onTouch(View v, MotionEvent event) {
        // Only presses and drags inside the inset bounds can move the orb; UP and other actions
        // fall through. Returning true on DOWN keeps the rest of the gesture coming to this
        // listener.
        if ((event.getAction() == MotionEvent.ACTION_MOVE ||
                event.getAction() == MotionEvent.ACTION_DOWN)
                && isInScreenBounds(event.getX(), event.getY()))
        {
            float x = event.getX();
            float y = event.getY();

            // The touch must also lie within one orb width of the orb's current center, so a tap
            // far from the orb, or a move that gets ahead of it, is ignored.
            Boolean inbounds = _orb.isInBounds(x, y);
            if (inbounds) {
                _orb.setPosition(x, y);

                updateEq(x, y);
            }
        }

        return true;
    }

    /**
     * Both factors are set before determineEq, which reads the fields rather than taking
     * arguments.
     */
    private void updateEq(float x, float y) {
        volumeFactor = getVolumeFactorForPoint(y);
        frequencyFactor = getFrequencyFactorForPoint(x);

        currentEq = determineEq();

        // set the eq values constructed
        _customStimulus.setCustomFrequencyFactor(frequencyFactor);
        _customStimulus.setCustomVolumeFactor(volumeFactor);

        // The stimulus gets its own copy of the array, separate from the array handed to the audio
        // manager.
        _customStimulus.setEqualizer(currentEq.clone());

        // update the eq values in realtime
        TinnitusAudioManager.getInstance().setEq(currentEq);
    }

    /**
     * Maps a horizontal coordinate linearly to -1..1. With the root at left 0 and right 1080, x 0
     * gives -1, 540 gives 0 and 1080 gives 1.
     */
    private float getFrequencyFactorForPoint(float x) {
        float minX = _root.getLeft();
        float maxX = minX + _root.getRight();

        float minFactor = -1f;
        float maxFactor = 1f;

        return interpolateForPoint(x, minX, maxX, minFactor, maxFactor);
    }

    /**
     * Same mapping vertically: with top 0 and bottom 1920, y 0 gives -1 and 1920 gives 1, so the
     * top of the area is the -1 end.
     */
    private float getVolumeFactorForPoint(float y) {
        float minY = _root.getTop();
        float maxY = minY + _root.getBottom();

        float minFactor = -1f;
        float maxFactor = 1f;

        return interpolateForPoint(y, minY, maxY, minFactor, maxFactor);
    }

    /**
     * Inverse of getFrequencyFactorForPoint, with the ranges swapped: with left 0 and right 1080,
     * factor 0.5 gives x 810.
     */
    private float GetXForFrequencyFactor(float frequencyFactor) {
        float minX = _root.getLeft();
        float maxX = minX + _root.getRight();

        float minFactor = -1f;
        float maxFactor = 1f;

        return interpolateForPoint(frequencyFactor, minFactor, maxFactor, minX, maxX);
    }

    /**
     * Inverse of getVolumeFactorForPoint, so factor -1 maps back to the top edge.
     */
    private float GetYForVolumeFactor(float volumeFactor) {
        float minY = _root.getTop();
        float maxY = minY + _root.getBottom();

        float minFactor = -1f;
        float maxFactor = 1f;

        return interpolateForPoint(volumeFactor, minFactor, maxFactor, minY, maxY);
    }

    /**
     * Linear map of x from [x0, x1] onto [y0, y1], unclamped, so values outside the span
     * extrapolate. When x1 equals x0, the float division yields infinity or NaN instead of
     * throwing.
     */
    private float interpolateForPoint(float x, float x0, float x1, float y0, float y1) {
        return y0 + ((y1 - y0) * (x - x0) / (x1 - x0));
    }

    /**
     * Same formula with the input range fixed to -1..1: factor -1 returns min, 1 returns max and 0
     * their midpoint.
     */
    private float interpolateForEq(float factor, float min, float max) {
        float x0 = -1f;
        float x1 = 1f;
        float x = factor;
        float y0 = min;
        float y1 = max;
        return y0 + ((y1 - y0) * (x - x0) / (x1 - x0));
    }

    /**
     * Builds 16 values: 5 low, 6 mid, 5 high. Volume factor -1 gives a volume adjustment of 0 and
     * +1 gives -20, and that amount is added to every band. Frequency factor -1 keeps the low
     * bands at 0 and drops the high bands to -20; +1 does the reverse. Example: volume 0 and
     * frequency 0 give -10 for mid and -10 + -10 = -20 for low and high.
     */
    private float[] determineEq() {
        float volumeAdjustmentMax = 0f;
        float frequencyAdjustmentMax = 0f;

        //Eq related code
        float volumeAdjustment = interpolateForEq(volumeFactor, volumeAdjustmentMax, -20f);
        float lowFrequencyAdjustment = interpolateForEq(frequencyFactor, frequencyAdjustmentMax,
                -20f) + volumeAdjustment;
        float midFrequencyAdjustment = volumeAdjustment;
        float highFrequencyAdjustment = interpolateForEq(frequencyFactor, -20f,
                frequencyAdjustmentMax) + volumeAdjustment;

        return new float[] { lowFrequencyAdjustment, lowFrequencyAdjustment, lowFrequencyAdjustment,
                lowFrequencyAdjustment, lowFrequencyAdjustment, midFrequencyAdjustment,
                midFrequencyAdjustment, midFrequencyAdjustment, midFrequencyAdjustment,
                midFrequencyAdjustment, midFrequencyAdjustment, highFrequencyAdjustment,
                highFrequencyAdjustment, highFrequencyAdjustment, highFrequencyAdjustment,
                highFrequencyAdjustment };
    }

    /**
     * Runs once, after the first layout, when the root and orb have their sizes. It moves the orb
     * to the pixel position of the stimulus's saved factors, starts the pulse and computes the
     * touch bounds.
     */
    @Override
    public void onGlobalLayout() {
        // only the first layout is needed, so stop listening
        getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

        if (_customStimulus != null)
        {
            float x = GetXForFrequencyFactor(_customStimulus.getFrequencyFactor());
            float y = GetYForVolumeFactor(_customStimulus.getVolumeFactor());

            _orb.setPosition(x, y);
            _orb.startPulsing();
            // Called after the orb is placed; the bounds depend on the orb's width, not on its
            // position.
            setAcceptableDimensions();
        }

        // The onboarding subclass does not start playback here.
        if (!(this instanceof OnboardingEqFragment))
            TinnitusAudioManager.getInstance().startStimulus();
    }

    private Boolean isInScreenBounds(float x, float y) {
        // Strict comparisons, so a point exactly on an inset edge is rejected.
        return (x > MinX && x < MaxX && y > MinY && y < MaxY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected orb reference once the view is destroyed.
        ButterKnife.reset(this);
    }

    @Override
    public void onBackPressed() {
        // Back during onboarding does nothing here; on other screens it acts like Cancel.
        if (!(this instanceof OnboardingEqFragment))
            userPressedCancel();
    }
}
