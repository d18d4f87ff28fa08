/*
 * Controls audio playback through BackgroundAudioService and tells registered listeners about
 * state changes. Most state is static and shared through one default instance: context, selected
 * audio type, player state, listeners, and the service intent and messenger. playAudio stops any
 * previous service, then starts and binds a new one. The messenger arrives through mConnection,
 * and sendAudioMessage uses it for pause and resume. audioEvent decides between a fresh start and
 * a pause or resume, based on the URL, the type and the last state reported through
 * setAudioPlayerState.
 */
package com.vallavel.shared.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.vallavel.adeptsports.BaseApplication;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.widget.AudioMessageListener;
import com.vallavel.shared.util.media.AudioConstants;
import com.vallavel.shared.util.media.BackgroundAudioService;
import com.vallavel.shared.util.media.BackgroundAudioService.AudioMessage;
import com.vallavel.shared.util.media.BackgroundAudioService.AudioState;
import com.vallavel.shared.util.media.PlaylistUtility;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class AudioUtil {

	private static final String TAG = LogUtils.makeLogTag(AudioUtil.class.getSimpleName());

	/**
	 * Set by the first instance created, then used by every start, stop and bind call.
	 */
	private static Context context;

	private static AudioUtil default_instance;
	private String currentAudioUrl;

	private static int selectedAudioType = AudioUtil.AUDIO_TYPE_DEFAULT;
	private static int audioPlayerState = AudioState.AUDIO_STATE_NULL;
	/**
	 * Created only together with the default instance. Register listeners through an instance
	 * obtained from one of the get_default_instance methods.
	 */
	private static Vector<AudioMessageListener> listeners;
	private static boolean isServiceBound = false;
	private static IBinder serviceBinding;
	private static Messenger mService;
	private static Intent serviceIntent;
	public static final int AUDIO_TYPE_DEFAULT = 0;
	public static final int AUDIO_TYPE_BLUE = 1;
	public static final int AUDIO_TYPE_RED = 2;

	private AudioUtil(Context c) {
		context = c;
		currentAudioUrl = "";
	}

	/**
	 * The context passed here is used only on the first call. Later calls return the existing
	 * instance unchanged.
	 */
	public static AudioUtil get_default_instance(Context c) {
		if (default_instance == null) {
			default_instance = new AudioUtil(c);
			listeners = new Vector<AudioMessageListener>();
		}
		return default_instance;
	}

	public static void init(Context c) {
		get_default_instance(c);
	}

	public static AudioUtil get_default_instance() {
		if (default_instance == null) {
			default_instance = new AudioUtil(Settings.getApplicationContext());
			listeners = new Vector<AudioMessageListener>();
		}
		return default_instance;
	}

	public Context getContext() {
		return context;
	}

	public void playAudio(String url) {
		playAudio(url, "", AUDIO_TYPE_DEFAULT);
	}

	public void playAudio(String url, String title) {
		playAudio(url, title, AUDIO_TYPE_DEFAULT);
	}

	public int getCurrentSelectedAudioType() {
		return selectedAudioType;
	}

	/**
	 * Adding the same listener twice has no effect, so it is notified once per state change.
	 */
	public void registerAudioMessageListener(AudioMessageListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}

	}

	public void unregisterAudioMessageListener(AudioMessageListener l) {
		listeners.remove(l);
	}

	// Sends a message to registered listeners
	public void sendAudioStateToListeners(int state) {
		// Alert Listeners Of changes
		if (state == AudioState.AUDIO_STATE_PAUSED) {
			// Finished and stopped both reach listeners as onAudioStopped. States other than
			// paused, finished, stopped and playing notify no one.
			for (AudioMessageListener listener : listeners) {
				listener.onAudioPaused(selectedAudioType);
			}
		} else if (state == AudioState.AUDIO_STATE_FINISHED || state == AudioState.AUDIO_STATE_STOPPED) {
			for (AudioMessageListener listener : listeners) {
				listener.onAudioStopped(selectedAudioType);
			}
		} else if (state == AudioState.AUDIO_STATE_PLAYING) {
			for (AudioMessageListener listener : listeners) {
				listener.onAudioStarted(selectedAudioType);
			}
		}

	}

	/**
	 * Presumably fed by whatever reports service state. audioEvent's pause and resume decisions
	 * depend on this value being current.
	 */
	public void setAudioPlayerState(int state) {
		audioPlayerState = state;
		sendAudioStateToListeners(state);
	}

	public void setIsServiceBound(boolean bound) {
		isServiceBound = bound;
	}

	public boolean isServiceBound() {
		return isServiceBound;
	}

	public void setServiceBinding(IBinder b) {
		serviceBinding = b;
	}

	public IBinder getServiceBinding() {
		return serviceBinding;
	}

	public void setServiceMessenger(Messenger m) {
		mService = m;
	}

	public Messenger getServiceMessenger() {
		return mService;
	}

	/*
	 * Picks an action to perform based on the audio type and player state
	 */
	public void audioEvent(String url, int aType) {
		audioEvent(url, "", aType);
	}

	public void audioEvent(String url, String title, int aType) {
		// Check Audio Type
		if (aType != selectedAudioType) {
			playAudio(url, title, aType);
		} else if (!currentAudioUrl.equalsIgnoreCase(url)) {

			playAudio(url, title, aType);

		} else {
			// Same URL and type: paused resumes, playing pauses, no state, stopped and finished
			// restart, and any other state does nothing.
			if (audioPlayerState == AudioState.AUDIO_STATE_PAUSED) {
				sendAudioMessage(AudioMessage.MSG_PLAY_AUDIO);
			} else if (audioPlayerState == AudioState.AUDIO_STATE_FINISHED) {
				playAudio(url, title, aType);
			} else if (audioPlayerState == AudioState.AUDIO_STATE_PLAYING) {
				sendAudioMessage(AudioMessage.MSG_PAUSE_AUDIO);
			} else if (audioPlayerState == AudioState.AUDIO_STATE_STOPPED) {
				playAudio(url, title, aType);
			} else if (audioPlayerState == AudioState.AUDIO_STATE_NULL) {
				playAudio(url, title, aType);
			}
		}
	}

	public void playAudio(String url, String title, int aType) {
		// URL and type are recorded before the service starts, so a later audioEvent with the same
		// pair toggles pause and resume instead of restarting.
		currentAudioUrl = url;
		selectedAudioType = aType;
		try {
			// Any earlier session is unbound and stopped first, so only one service intent is
			// active at a time.
			if (serviceIntent != null) {
				LogUtils.LOGI(TAG, "playAudio - unbinding");
				unbindService();
				context.stopService(serviceIntent);
				setIsServiceBound(false);
			}

			serviceIntent = new Intent(context, BackgroundAudioService.class);
			serviceIntent.putExtra("com.vallavel.media.data_url", url);
			serviceIntent.putExtra("com.vallavel.media.data_title", title);
			serviceIntent.setAction("com.vallavel.media.action_play");

			LogUtils.LOGI(TAG, "Calling start service");
			context.startService(serviceIntent);
			// Flags of 0 do not create the service on bind. That works here only because
			// startService was called just before.
			boolean didBindToService = context.bindService(serviceIntent, mConnection, 0);
			setIsServiceBound(didBindToService);
		} catch (Exception ex) {
			LogUtils.LOGE(TAG, "playAudio exception", ex);
		}

	}

	private void unbindService() {
		try {
			// unbindService throws IllegalArgumentException when mConnection is not bound, which
			// is swallowed here.
			context.unbindService(mConnection);
		} catch (IllegalArgumentException ex) {
			// The earlier bind failed, so there is no connection to unbind.
		}
	}

	public void sendAudioMessage(int message) {
		// The command code travels in arg1. Until onServiceConnected sets mService, commands are
		// dropped.
		Message m = new Message();
		m.arg1 = message;
		try {
			mService.send(m);
		} catch (Exception ex) {
			// The service messenger may be null
		}

	}

	/**
	 * Stops the service and clears serviceIntent. A following playAudio then skips the unbind
	 * step.
	 */
	public void stopAudioIfPlaying() {
		try {
			if (serviceIntent != null) {
				LogUtils.LOGI(TAG, "playAudio - unbinding");
				unbindService();
				context.stopService(serviceIntent);
				setIsServiceBound(false);
			}
			// The state resets to AUDIO_STATE_NULL without notifying listeners.
			if (audioPlayerState != AudioState.AUDIO_STATE_NULL) {
				audioPlayerState = AudioState.AUDIO_STATE_NULL;
			}
			serviceIntent = null;
		} catch (Exception ex) {
		}
	}

	public int getPlayerStatus() {
		return audioPlayerState;
	}

	public int getAudioType() {
		return selectedAudioType;
	}

	public String getAudioUrl() {
		return currentAudioUrl;
	}

	public boolean isAudioPlaying() {
		// Reads flags in AudioConstants, not audioPlayerState, so these can differ from
		// getPlayerStatus.
		return AudioConstants.SONG_PLAYING;
	}

	public boolean isAudioPaused() {
		return AudioConstants.SONG_PAUSED;
	}

	/**
	 * Static, so every instance binds and unbinds the same connection object. That lets
	 * unbindService release a bind made earlier.
	 */
	private static ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = new Messenger(service);

		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
		}
	};

	/**
	 * Key names only; nothing in AudioUtil reads them.
	 */
	public class LiveAudio {
		public static final String LIVE_AUDIO_UUID = "live_audio_uuid";

		public static final String LIVE_AUDIO_REGISTER_KEY = "live_audio_register_key";
	}

	/**
	 * Parses a PLS playlist off the main thread, then plays only its first entry through
	 * BaseApplication. An IOException gives an empty list, so nothing plays.
	 */
	public class DownloadPlaylistTask extends AsyncTask<String, Integer, List<String>> {
		protected List<String> doInBackground(String... urls) {
			List<String> list;
			try {
				LogUtils.LOGI(TAG, "Starting PLS Parse");
				list = PlaylistUtility.parsePLS(urls[0]);
			} catch (IOException e) {
				e.printStackTrace();
				list = new LinkedList<String>();
			}

			return list;
		}

		protected void onPostExecute(List<String> result) {
			LogUtils.LOGI(TAG, "Finished PLS Parse, Starting Live Stream");
			if (result != null && result.size() > 0) {
				BaseApplication.playAudio(result.get(0));
			}

		}
	}

}
