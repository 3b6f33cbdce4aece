/*
 * Owns the app's Pure Data engine as a lazily created singleton. BindService binds PdService; on
 * connection the audio is configured and started, and a background task extracts and opens the
 * patch. After that the manager marks itself ready, starts watching call state and sends the local
 * broadcast MainActivity waits for. Playback, modulation, EQ and source changes are sent to the
 * patch as bangs or floats, while play and focus state live in AudioState. Listeners hear of
 * starts, stops and volume key presses, and UnBindService followed by destroy ends a session.
 */
package com.zalvidor.tinnitus.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zalvidor.tinnitus.App;
import com.zalvidor.tinnitus.MainActivity;
import com.zalvidor.tinnitus.R;
import com.zalvidor.tinnitus.enums.ModulationRate;
import com.zalvidor.tinnitus.enums.Source;
import com.zalvidor.tinnitus.stimulus.StimulusManager;
import com.zalvidor.tinnitus.stimulus.TinnitusStimulus;
import com.zalvidor.tinnitus.utils.NotificationUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.puredata.android.io.AudioParameters;
import org.puredata.android.service.PdService;
import org.puredata.android.utils.PdUiDispatcher;
import org.puredata.core.PdBase;
import org.puredata.core.utils.IoUtils;

public class TinnitusAudioManager implements AudioManager.OnAudioFocusChangeListener
{
	public interface StimuliAudioListener
	{
		public void onStimulusStarted();

		public void onStimulusStopped();
		
		public void onSystemVolumeChanged();
	}

	/**
	 * Play and focus state, created afresh on each service connection. A userVolumeSetting of 0
	 * means no volume is saved to restore.
	 */
	class AudioState
	{
		public boolean playing = false;
		public boolean audioFocusGranted = false;
		public boolean wasPlayingWhenFocusLost = false;
		public int lastKnownAudioFocusState;
		public int userVolumeSetting;
	}

	/**
	 * Extracting and opening the patch run off the main thread. onPostExecute returns to the main
	 * thread to signal readiness.
	 */
	private class InitPdTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			LoadPatch(R.raw.pd, "stimulus.pd");
			// The noise source is selected as soon as the patch opens.
			PdBase.sendBang("select_noise");
			return null;
		}

		@Override
		protected void onPostExecute(Void o)
		{
			onInitPdTaskComplete();
		}
	}

	private static TinnitusAudioManager INSTANCE;
	
	/**
	 * Set only once the patch task has finished. BindService clears it, so the UI waits for each
	 * new engine start.
	 */
	private boolean PDReadyForUI = false;

	private AudioManager androidAudioManager;
	private Context context;
	private Resources res;
	private File dir;
	private PdUiDispatcher dispatcher;
	private Source currentSource;

	/**
	 * True once the service has connected; LoadPatch refuses to run without it.
	 */
	private boolean pdReady;
	private PdService pdService = null;
	AudioState mState;
	
	private int maxVolume;
	private ModulationRate modulationRate = ModulationRate.UNINITIALIZED;

	private List<StimuliAudioListener> listeners = new ArrayList<StimuliAudioListener>();
	
	/**
	 * Volumes outside this class are the stream's steps times two. A stream maximum of 15 gives
	 * maxVolume 30, and changeVolume(21) sets step 10 because the division truncates.
	 */
	private final int VOLUME_RESOLUTION_FACTOR = 2;
	private final String INITPDTASKCOMPLETE = "InitPDTaskComplete";

	public void addAudioListener(StimuliAudioListener listener)
	{
		// Duplicates are ignored, so each listener gets one callback per event.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeAudioListener(StimuliAudioListener listener)
	{
		listeners.remove(listener);
	}
	
	public int getMaxVolume() {
		return maxVolume;
	}

	public void setMaxVolume(int maxVolume) {
		this.maxVolume = maxVolume;
	}
	
	public int getCurrentVolume()
	{
		return androidAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * VOLUME_RESOLUTION_FACTOR;
	}

	private final ServiceConnection pdConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// PdService hands itself back through its binder. The app's notification is given to
			// it before audio is started.
			pdService = ((PdService.PdBinder) service).getService();
			pdService.notif = NotificationUtils.getNotification();

			try
			{
				mState = new AudioState();
				// pdReady is set before initPd so that the patch task can load. If initPd throws,
				// it is reset and the task is never started, leaving PDReadyForUI false.
				pdReady = true;
				initPd();
				new InitPdTask().execute();

			}
			catch (IOException e)
			{
				pdReady = false;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
		}
	};
	
	public static TinnitusAudioManager getInstance()
	{
		// destroy() clears INSTANCE, so the next call builds a new manager with new state.
		if (INSTANCE == null)
			INSTANCE = new TinnitusAudioManager();
		return INSTANCE;
	}

	private void onInitPdTaskComplete()
	{
		setPDReadyForUI(true);
		
		// The call listener is installed only once the engine is ready.
		InitSystemServices();
		
		
		// This action string must match the filter MainActivity registers.
		Intent intent = new Intent(INITPDTASKCOMPLETE);
		
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	public boolean PDReadyForUI()
	{
		return PDReadyForUI;
	}

	private void setPDReadyForUI(boolean ready)
	{
		this.PDReadyForUI = ready;
	}

	private void initPd() throws IOException
	{
		// Configure the audio glue
		AudioParameters.init(context);

        int sampleRate = AudioParameters.suggestSampleRate();
        int chs = AudioParameters.suggestOutputChannels();
        int buff = AudioParameters.suggestInputBufferSize(sampleRate);
		
		// Zero input channels, so output only. The buffer size still comes from the input
		// suggestion, in frames, and is passed on in milliseconds.
		pdService.initAudio(sampleRate, 0, chs, buff * 1000f / sampleRate);
		
		startPd();

		dispatcher = new PdUiDispatcher();
		// Messages from the patch go to the dispatcher. The files dir, where the patch is
		// extracted, joins the search path.
		PdBase.setReceiver(dispatcher);
		PdBase.addToSearchPath(dir.getPath());
	}

	private void startPd() {
		// Start audio if necessary:
		if (!pdService.isRunning()) {
			// PdService uses this intent, icon and text for its notification. SINGLE_TOP with
			// CLEAR_TOP brings back an existing MainActivity instead of stacking another.
			Intent intent = new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			pdService.startAudio(intent, R.drawable.icon, "relax",
					"Return to Relax by Acme Hearing.");
		}
	}

	private void _loadPatch(int patchId, String patchFileName) throws IOException
	{
		// Unzips the raw resource into the files dir, overwriting existing files. patchFileName is
		// the patch's path inside that dir.
		IoUtils.extractZipResource(res.openRawResource(patchId), dir, true);
		File patchFile = new File(dir, patchFileName);
		PdBase.openPatch(patchFile.getAbsolutePath());
	}

	TinnitusAudioManager()
	{
		init();
	}

	private void init()
	{
		// Everything here comes from the application context, so the manager does not hold an
		// activity.
		context = App.context.getApplicationContext();
		dir = context.getFilesDir();
		res = context.getResources();
		
		androidAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = androidAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * VOLUME_RESOLUTION_FACTOR;
	}

	public boolean LoadPatch(int patchId, String patchFileName)
	{
		// Returns false when the service has not connected, or when the patch can't be extracted
		// or opened; in that second case the error is logged.
		if (!pdReady)
			return false;

		try
		{
			_loadPatch(patchId, patchFileName);
		} catch (IOException e)
		{
			Log.e("Error", e.toString());
			return false;
		}
		return true;
	}

	// Registered when the engine is ready and removed on unbind.
	private PhoneStateListener callStateListener;

	private void InitSystemServices()
	{
		TelephonyManager telephonyManager =
		(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				if (pdService == null)
				{
					return;
				}
				// Audio restarts when the phone goes idle, and startPd skips this if audio is
				// already running. Audio stops on ringing or during a call.
				if (state == TelephonyManager.CALL_STATE_IDLE)
					startPd();
				else
					pdService.stopAudio();
			}
		}, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void UnBindService()
	{
		// Clears playing without sending stop or notifying listeners. mState is set only on
		// connection, so this needs the service to have connected.
		context.getApplicationContext().unbindService(pdConnection);
		if (callStateListener != null)
			((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		mState.playing = false;
	}

	public void BindService()
	{
		setPDReadyForUI(false);
		
		// BIND_AUTO_CREATE creates the service if it is not running; the rest of setup waits for
		// onServiceConnected.
		context.getApplicationContext().bindService(new Intent(context, PdService.class),
				pdConnection, Context.BIND_AUTO_CREATE);
	}

	public void startStimulus()
	{
		// Trace: without focus and not playing, focus is requested. When it is granted the flag is
		// set, and the recursive call passes this check and sends start. If already playing, or if
		// focus is refused, nothing is sent and listeners are not told.
		if (!mState.audioFocusGranted || mState.playing)
		{
			if(!mState.playing)
			{
				int result = androidAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
				{
					mState.audioFocusGranted = true;
					startStimulus();
				}
			}

			return;
		}
		
		PdBase.sendBang("start");
		mState.playing = true;
		
		for (StimuliAudioListener listener : listeners)
		{
			listener.onStimulusStarted();
		}

	}

	public void stopStimulus()
	{
		if (mState.playing)
		{
			PdBase.sendBang("stop");

			mState.playing = false;
			
			for (StimuliAudioListener listener : listeners)
			{
				listener.onStimulusStopped();
			}
		}
	}
	
	public void fadeOutStimulus()
	{
		// Same as stopStimulus but sends the fadeout bang. playing is cleared at once, not when
		// the fade ends.
		if (mState.playing)
		{
			PdBase.sendBang("fadeout");
			
			mState.playing = false;
			
			for (StimuliAudioListener listener : listeners)
			{
				listener.onStimulusStopped();
			}
		}
	}
	
	public void setModulationRate(ModulationRate rate, boolean saveSetting)
	{
		// The rate's value is sent as a bang name. It is kept as the user's setting only when
		// saveSetting is true.
		PdBase.sendBang(rate.getValue());
		modulationRate = rate;
		
		if(saveSetting)
			StimulusManager.getInstance().setCurrentModulation(rate);
	}
	
	public void revertToUserModulation()
	{
		ModulationRate rate = StimulusManager.getInstance().getCurrentModulation();
		// NONE and UNINITIALIZED are skipped, so the patch and modulationRate keep whatever rate
		// was last set.
		if(rate != ModulationRate.NONE && rate != ModulationRate.UNINITIALIZED)
		{
			PdBase.sendBang(rate.getValue());
			modulationRate = rate;
		}
	}
	
	public boolean isPlaying()
	{
		return mState.playing;
	}

	public ModulationRate getModulationRate() {
		return modulationRate;
	}
	
	public void changeVolume(int toLevel)
	{
		androidAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, toLevel / VOLUME_RESOLUTION_FACTOR, 0);
	}
	
	// sends one gain value per EQ band to Pd
	public void setEq(float[] freqs)
	{
		// Band i goes to receiver "band" + i + "Gain", so a 3-value array sets band0Gain through
		// band2Gain.
		for(int i = 0; i < freqs.length; i++)
		{
			PdBase.sendFloat("band" + i + "Gain", freqs[i]);
		}
	}

	public void selectSourceForStimulus(TinnitusStimulus stimulus)
	{
		// Sends only when the source differs from the last one sent, and null is ignored. Because
		// currentSource starts null, the first stimulus always sends.
		if (stimulus != null && currentSource != stimulus.getSource())
		{
			currentSource = stimulus.getSource();
			selectStockSound(stimulus.getSource().getValue());
		}
	}

	private void selectStockSound(String source)
	{
		Log.i("Pd", "select_" + source);
		PdBase.sendBang("select_" + source);
	}

	public void deviceVolumePressed()
	{
		// Only notifies listeners; the volume itself is left to the system.
		for (StimuliAudioListener listener : listeners)
		{
			listener.onSystemVolumeChanged();
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		switch (focusChange)
		{
		case AudioManager.AUDIOFOCUS_GAIN:
			// restore volume if it was lowered
			if (mState.userVolumeSetting != 0)
			{
				androidAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mState.userVolumeSetting, 0);
				mState.userVolumeSetting = 0;
			}
			// resume playback
			mState.audioFocusGranted = true;
			// Playback resumes only if it was playing when focus was lost.
			if (mState.wasPlayingWhenFocusLost)
			{
				startStimulus();
			}

			break;

		case AudioManager.AUDIOFOCUS_LOSS:
			// lost focus for unbounded amount of time, stop playback
			mState.audioFocusGranted = false;
			mState.wasPlayingWhenFocusLost = mState.playing;
			stopStimulus();
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// lost focus for short time, but likely to resume
			mState.audioFocusGranted = false;
			mState.wasPlayingWhenFocusLost = mState.playing;
			stopStimulus();
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// lost focus for short time, but it's ok to keep playing at an
			// attenuated level
			mState.audioFocusGranted = false;
			mState.wasPlayingWhenFocusLost = mState.playing;

			// save user set volume, lower it to half
			mState.userVolumeSetting = getCurrentVolume() / 2;
			androidAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mState.userVolumeSetting / 2, 0);
			break;
		}

		// Recorded for every change, including one that no case handles.
		mState.lastKnownAudioFocusState = focusChange;
	}
	
	public static int getStreamType()
	{
		return AudioManager.STREAM_MUSIC;
	}

	public PdService getPdService()
	{
		return pdService;
	}

	public static void destroy()
	{
		// Only clears the reference, so the caller unbinds first, as MainActivity.onDestroy does.
		INSTANCE = null;
	}

}
