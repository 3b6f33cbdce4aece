/*
 * Runs the onboarding variant of the EQ screen. On view creation it builds an OnboardingManager
 * that owns the tutorial overlays and passes it the inflated view. Touches, up presses and the
 * save action are then routed through that manager. Touch handling schedules or cancels the
 * manager's idle "tap save" hint, and the shared onboarding state decides which action bar items
 * show. onBoardingManager is set only between onCreateView and onDetach, and the touch, menu and
 * save handlers all dereference it.
 */
package com.zalvidor.tinnitus.onboarding;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;
import com.zalvidor.tinnitus.customize.EqScreenFragment;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.utils.Flurry;

/**
 * This fragment is created during the onboarding process,
 * and holds a version of the eqFrag that has modifications to allow for
 * a smooth transition to and from eq screen, to and from the play screen fragment.
 */
public class OnboardingEqFragment extends EqScreenFragment {
    private int positionOfLastStimulus;
    private OnboardingManager onBoardingManager;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Super builds the full EQ menu first. Save and create-next are then hidden and cancel
        // disabled until the tutorial reaches ENDING.
        super.onCreateOptionsMenu(menu, inflater);
        //necessary to override in this class
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_create_next).setVisible(false);
        setEnableActionBarCancel(false);

        // transitionToStateD sets ENDING and invalidates the options menu, so this branch runs on
        // the rebuilt menu and brings back an up button titled with the back string, plus the save
        // item.
        if (OnboardingManager.getState() == OnboardingManager.OnboardState.ENDING) {
            ActionBar actionBar = getActivity().getActionBar();
            setEnableActionBarCancel(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(getString(R.string.back));
            actionBar.setDisplayHomeAsUpEnabled(true);
            menu.findItem(R.id.action_save).setVisible(true);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //handle tspace logic here
        if (event.getAction() == MotionEvent.ACTION_MOVE ||
                event.getAction() == MotionEvent.ACTION_DOWN) {
            // Down or move means the user is dragging, so any pending hint is dropped and a shown
            // one hidden.
            App.handler.removeCallbacks(onBoardingManager.showTapSave);
            onBoardingManager.hideTapSave();
        } else {
            // Up, cancel and any other action restart a 2000 ms idle timer; for example, lifting a
            // finger and waiting two seconds shows the hint.
            App.handler.postDelayed(onBoardingManager.showTapSave, 2000);
        }
        // Super still handles every touch, so EQ editing keeps working alongside the hint logic.
        return super.onTouch(v, event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //if audio is playing, switch it to the multiflex stimulus
        if (TinnitusAudioManager.getInstance().isPlaying()) {
            // setInitialState selects the multiflex source again regardless of playback, so this
            // only changes the source earlier while sound is already playing.
            TinnitusAudioManager.getInstance().selectSourceForStimulus(StimulusManager.getInstance().getMultiflex());
        }
        // Needs the view returned by super, since Init binds the orb, buttons and overlays from
        // it.
        onBoardingManager = new OnboardingManager(this);
        onBoardingManager.Init(activityListener, view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle up clicks despite listening for other events
        switch (item.getItemId()) {
            case android.R.id.home:
                App.handler.removeCallbacks(onBoardingManager.showTapSave);
                // In ENDING, up brings back overlay c and hides the hint; in other states it only
                // clears the hint timer. Other item ids return false, leaving them to other
                // handlers.
                if (OnboardingManager.getState() == OnboardingManager.OnboardState.ENDING) {
                    onBoardingManager.showStateC();
                    onBoardingManager.hideTapSave();
                }

                return true;
        }
        return false;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Stops audio callbacks from reaching a manager whose slider belongs to a detached view.
        TinnitusAudioManager.getInstance().removeAudioListener(onBoardingManager);
        onBoardingManager = null;
    }

    @Override
    public void userPressedSave() {
        // The hint timer and back listener go first, so neither the hint nor a back press acts
        // after saving. The multiflex EQ is updated before it becomes the current stimulus, then
        // modulation is restored and the play screen shown.
        App.handler.removeCallbacks(onBoardingManager.showTapSave);
        onBoardingManager.removeBackListener();
        StimulusManager.getInstance().updateMultiFlexEq();
        StimulusManager.getInstance().setCurrentStimulus(StimulusManager.getInstance().getMultiflex());
        TinnitusAudioManager.getInstance().revertToUserModulation();
        activityListener.changeToPlayScreenFragment();
        FlurryAgent.logEvent(Flurry.Event.EDIT_EXISTING_SOUND_COMPLETE.toString());
        FlurryAgent.logEvent(Flurry.Event.TSPACE_COMPLETED.toString());
    }


}
