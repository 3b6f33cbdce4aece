/*
 * Connects the sleep timer's plus and minus buttons and minute labels to the shared
 * SleepTimerManager. Call setRootView and then configureSleepTimerView before any click or timer
 * callback, since those use the views it finds. A click moves the manager's position, and update
 * then resets and reposts the timer, starts or fades the audio stimulus and shows the chosen
 * minutes. During the countdown, tick callbacks lower the shown number and the finish callback
 * returns the box to its off state.
 */
package com.zalvidor.tinnitus.sleeptimer;

import android.view.View;
import android.widget.TextView;

import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;

public class SleepTimerViewManager implements View.OnClickListener, SleepTimerManager.OnSleepTimerEvent {
    TextView timeView;
    private View plusButton, minusButton, root;
    private TextView minView;
    private View timerBox;

    public SleepTimerViewManager() {
    }

    public void setRootView(View v){
        root = v;
    }

    private void setSleepTime(SleepTimerManager.SleepTime sleepTime) {
        // Resetting first means every change restarts the countdown from the full new length; OFF,
        // at 0 ms, just leaves the timer stopped.
        SleepTimerManager.getInstance().resetTimer();
        if (sleepTime.getMillis() == 0){
            setTimerBoxStateOff();
        }else{
            SleepTimerManager.getInstance().selectTimerValue(sleepTime);
            SleepTimerManager.getInstance().postStartTimerEvent();
            setTimerBoxStateOn();
        }
    }

    private void setTimerBoxStateOn() {
        timeView.setTextColor(timeView.getContext().getResources().getColor(R.color.timer_text_on));
        minView.setTextColor(timeView.getContext().getResources().getColor(R.color.timer_text_on));
        timerBox.setEnabled(true);
        enableMinusButton();
    }

    private void setTimerBoxStateOff() {
        timeView.setTextColor(timeView.getContext().getResources().getColor(R.color.timer_text_off));
        minView.setTextColor(timeView.getContext().getResources().getColor(R.color.timer_text_off));
        timerBox.setEnabled(false);
        disableMinusButton();
    }

    @Override
    public void onClick(View v) {
        // While a timer runs, minus does not step down one place but snaps to the longest option
        // within the remaining time: 33 minutes left on SIXTY sets THIRTY, and update then
        // restarts a full 30 minutes.
        if (SleepTimerManager.getInstance().isRunning() && v.getId() == R.id.minus) {
                SleepTimerManager.getInstance().position = SleepTimerManager.SleepTime
                        .getPositionForProgress(SleepTimerManager.getInstance().getRemainingTimeMillis());
        } else if (v.getId() == R.id.plus) {
            // Any step up leaves a lower value to return to, so minus is enabled.
            enableMinusButton();
            SleepTimerManager.getInstance().incrementTimer();
            // ONETWENTY is the last SleepTime, so plus is disabled there.
            if (SleepTimerManager.getInstance().position == SleepTimerManager.SleepTime.ONETWENTY.ordinal()) {
                disablePlusButton();
            }
        } else if (v.getId() == R.id.minus) {
            // When stopped, minus steps down one place, and at position 0 decrementTimer also
            // resets the timer.
            SleepTimerManager.getInstance().decrementTimer();
            enablePlusButton();
        }
        update();
    }

    private void update() {
        // position must be a valid ordinal, which incrementTimer, decrementTimer and
        // getPositionForProgress keep it.
        SleepTimerManager.SleepTime sleepTime = SleepTimerManager.SleepTime.values()[SleepTimerManager.getInstance().position];
        setSleepTime(sleepTime);

        // A nonzero choice starts the stimulus; OFF fades it out and disables minus again.
        if (SleepTimerManager.getInstance().position != 0) {
            TinnitusAudioManager.getInstance().startStimulus();
        } else {
            TinnitusAudioManager.getInstance().fadeOutStimulus();
            disableMinusButton();
        }

        timeView.setText(sleepTime.getMinutesString());
    }

    private void disableMinusButton() {
        minusButton.setEnabled(false);
    }

    private void disablePlusButton() {
        plusButton.setEnabled(false);
    }

    private void enableMinusButton() {
        minusButton.setEnabled(true);
    }

    private void enablePlusButton() {
        plusButton.setEnabled(true);
    }

    public void configureSleepTimerView() {
        timeView = root.findViewById(R.id.time_textview);
        minView = root.findViewById(R.id.minuteTextView);
        timerBox = root.findViewById(R.id.timer_box);
        plusButton = root.findViewById(R.id.plus);
        plusButton.setOnClickListener(this);
        minusButton = root.findViewById(R.id.minus);
        minusButton.setOnClickListener(this);

        // Starts in the off state with minus disabled; restoreState below switches to on if a
        // timer is already counting.
        disableMinusButton();
        timerBox.setEnabled(false);

        // The views must be found before this line, because setListener calls onTimerTick at once,
        // and that reads timeView and plusButton.
        SleepTimerManager.getInstance().setListener(this);

        int remainingMinutes = SleepTimerManager.getInstance().getRemainingTime();
        // Zero minutes means no countdown has ticked, or it finished or was reset, so the off
        // state stays.
        if (remainingMinutes > 0){
            restoreState(remainingMinutes);
        }
    }

    private void restoreState(int remainingMinutes) {
        timeView.setText("" + remainingMinutes);
        setTimerBoxStateOn();
    }

    @Override
    public void onTimerTick(int displayMinutes) {
        // timeView must hold a whole number here, or parseInt throws NumberFormatException.
        int timeViewValue = Integer.parseInt(timeView.getText().toString());
        // Only lowers the shown value, so the number set by a click stays until the rounded-up
        // minutes drop below it; for example, 30 stays shown until a tick reports 29.
        if (timeViewValue > displayMinutes){
            timeView.setText("" + displayMinutes);
        }
        // Plus may have been disabled at ONETWENTY; a running countdown enables it again.
        if (!plusButton.isEnabled()){
            enablePlusButton();
        }
    }

    @Override
    public void onTimerFinished() {
        timeView.setText("0");
        // Position goes back to OFF, so the next plus press starts from FIFTEEN.
        SleepTimerManager.getInstance().position = 0;
        setTimerBoxStateOff();
    }
}
