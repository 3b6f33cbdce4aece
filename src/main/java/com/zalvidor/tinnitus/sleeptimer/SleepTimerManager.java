/*
 * Runs a sleep timer that fades out the audio stimulus after a chosen length. A caller moves
 * position with incrementTimer or decrementTimer, selects a SleepTime and posts the start. Two
 * seconds later a one-second CountDownTimer reports rounded-up minutes to one listener, and a
 * separate handler callback fades the stimulus at the full length. resetTimer cancels both pending
 * callbacks and the countdown, so each new selection restarts from its full length. All state
 * lives in one lazily created instance that the view code shares.
 */
package com.zalvidor.tinnitus.sleeptimer;

import android.os.CountDownTimer;

import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.audio.TinnitusAudioManager;

public class SleepTimerManager {
    private static SleepTimerManager INSTANCE;

    /**
     * The start is posted this long after a selection so resetTimer can drop it if the selection
     * changes again within two seconds; quick plus or minus taps then start only the last value.
     */
    private final int TIMER_START_DELAY = 2000;
    /**
     * Index into SleepTime.values(), kept between 0 and ONETWENTY's ordinal by incrementTimer and
     * decrementTimer; the view manager also writes it directly.
     */
    public int position;
    CountDownTimer countDownTimer;
    private int displayMinutes = 0;

    public int getRemainingTime(){
        return displayMinutes;
    }

    private long remainingMillis;
    public long getRemainingTimeMillis(){
        return remainingMillis;
    }

    public static SleepTimerManager getInstance(){
        if (INSTANCE == null){
            INSTANCE = new SleepTimerManager();
        }
        return INSTANCE;
    }

    private SleepTime selectedTime;

    SleepTimerManager(){
    }

    public void selectTimerValue(SleepTime time){
        selectedTime = time;
    }

    private OnSleepTimerEvent listener;

    public void setListener(OnSleepTimerEvent listener){
        this.listener = listener;
        if (this.listener != null){
            // Pushes the current minutes at once, so a newly attached listener shows a running
            // timer's value before the next tick.
            listener.onTimerTick(displayMinutes);
        }
    }

    public void postStartTimerEvent() {
        App.handler.postDelayed(startTimerRunnable, TIMER_START_DELAY);
    }

    private Runnable startTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // selectedTime must be set before this runs; the timer ticks every 1000 ms for the
            // chosen length.
            countDownTimer = new CountDownTimer(selectedTime.getMillis(), 1000) {
                public void onTick(long millisUntilFinished) {
                    remainingMillis = millisUntilFinished;
                    // Minutes are rounded up: 870000 ms left gives 870000 / 1000 / 60 = 14, plus 1
                    // shows 15, and the last 59 seconds show 1.
                    displayMinutes = (int) (remainingMillis / 1000 / 60) + 1;
                    if (listener != null){
                        listener.onTimerTick(displayMinutes);
                    }
                }
                public void onFinish() {
                    // A finished timer shows no minutes, so a view configured later shows it off.
                    displayMinutes = 0;
                    if (listener != null){
                        listener.onTimerFinished();
                    }
                }
            }.start();
            // The fade is posted separately on the handler for the same length rather than tied to
            // onFinish, and this callback is what makes isRunning false.
            App.handler.postDelayed(stopStimulusRunnable, selectedTime.getMillis());
        }
    };

    private Runnable stopStimulusRunnable = new Runnable() {
        @Override
        public void run() {
            TinnitusAudioManager.getInstance().fadeOutStimulus();
            countDownTimer = null;
        }
    };

    public void resetTimer() {
        // Both pending callbacks are removed, so a reset made before the delayed start or before
        // the fade stops either from running later.
        App.handler.removeCallbacks(stopStimulusRunnable);
        App.handler.removeCallbacks(startTimerRunnable);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // position is left as it is; callers move it themselves.
        selectedTime = SleepTime.OFF;
        displayMinutes = 0;
        remainingMillis = 0;
    }

    public boolean isRunning(){
        // True from the delayed start until the fade callback or a reset clears the timer; it is
        // false during the two-second delay.
        return countDownTimer != null;
    }

    public void incrementTimer() {
        // ONETWENTY is the last SleepTime.
        if (position < SleepTime.ONETWENTY.ordinal()) position++;
    }

    public void decrementTimer() {
        if (position > 0) position--;
        // Reaching OFF cancels any running or pending timer; decrementing while already at 0
        // resets again.
        if (position == 0) {
            resetTimer();
        }
    }

    public enum SleepTime {
        OFF(0),
        FIFTEEN(15),
        THIRTY(30),
        FOURTYFIVE(45),
        SIXTY(60),
        NINETY(90),
        ONETWENTY(120);

        private int minutes;

        SleepTime(int value){
            minutes = value;
        }

        public int getMillis(){
            // The result fits an int: the largest value, 120 * 60 * 1000, is 7200000.
            return minutes * 60 * 1000;
        }

        public int getMinutes(){
            return minutes;
        }

        /**
         * Maps remaining time down to the longest option that does not exceed it, with each bound
         * equal to an option's getMillis (900000 is 15 * 60 * 1000). For example, 2000000 ms,
         * about 33 minutes, is below 2700000 and gives THIRTY's ordinal 2, and anything under
         * 900000 gives OFF.
         */
        public static int getPositionForProgress(long progressMillis){

            int position = SleepTime.OFF.ordinal();

            if (progressMillis < 900000) {
                position = SleepTime.OFF.ordinal();
            } else if (progressMillis < 1800000) {
            position = SleepTime.FIFTEEN.ordinal();
            } else if (progressMillis < 2700000) {
            position = SleepTime.THIRTY.ordinal();
            } else if (progressMillis < 3600000) {
            position = SleepTime.FOURTYFIVE.ordinal();
            } else if (progressMillis < 5400000) {
            position = SleepTime.SIXTY.ordinal();
            } else if (progressMillis < 7200000) {
            position = SleepTime.NINETY.ordinal();
            } else if (progressMillis >= 7200000) {
                position = SleepTime.ONETWENTY.ordinal();
            }
            return position;
        }

        public String getMinutesString() {
            return String.valueOf(minutes);
        }
    }

    /**
     * Implemented by the view manager; calls come from the CountDownTimer's tick and finish
     * callbacks.
     */
    interface OnSleepTimerEvent{
        void onTimerTick(int remainingMinutes);

        void onTimerFinished();
    }

}
