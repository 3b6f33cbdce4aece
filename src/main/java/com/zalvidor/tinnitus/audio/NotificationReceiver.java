/*
 * Handles the broadcasts from the notification's buttons: play/pause, and next or previous
 * stimulus. It then rebuilds the notification so it shows the new state.
 */
package com.zalvidor.tinnitus.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.utils.NotificationUtils;

public class NotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// These are the actions of the notification buttons. Play/pause toggles based on the
		// current playing state.
		if (NotificationUtils.PLAY_PAUSE_ACTION.equals(action)) {
			// PlayPause
			Log.v("test action", "Pressed play");
			
			if(!TinnitusAudioManager.getInstance().isPlaying())
				TinnitusAudioManager.getInstance().startStimulus();
			else
				TinnitusAudioManager.getInstance().stopStimulus();
		} else if (NotificationUtils.NEXT_ACTION.equals(action)) {
			// Next
			StimulusManager.getInstance().selectNeighboringStimulus(1);
		} else if (NotificationUtils.PREVIOUS_ACTION.equals(action)) {
			// Previous
			StimulusManager.getInstance().selectNeighboringStimulus(-1);
		}
		
		// The refresh runs for every action received, including one that matches none of the
		// branches.
		new NotificationUtils.updateNotifAsync().execute(true);
	}
}
