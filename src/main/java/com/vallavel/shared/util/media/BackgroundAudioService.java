/*
 * Plays one audio URL in a foreground service and keeps a notification with play, pause and stop
 * buttons in step with it. onStartCommand builds a new player for an ACTION_PLAY intent and
 * prepares it asynchronously. onPrepared then installs the control handler in
 * AudioConstants.PLAY_PAUSE_HANDLER, requests audio focus, starts playback and shows the
 * notification. Control also arrives as integer codes in arg1, sent to the Messenger that onBind
 * returns. The flags in AudioConstants and the state kept by AudioUtil change with each
 * transition, and mediaFinished releases the player and stops the service.
 */
package com.vallavel.shared.util.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.shared.util.AudioUtil;
import com.vallavel.shared.util.LogUtils;
import com.vallavel.shared.util.UIUtils;

public class BackgroundAudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener
{
	private static final String TAG = LogUtils.makeLogTag(BackgroundAudioService.class);
	public static final String ACTION_PLAY 				= "com.vallavel.media.action_play";
	public static final String AUDIO_URL 		   			= "com.vallavel.media.data_url";
	public static final String AUDIO_TITLE 	   				= "com.vallavel.media.data_title";
	
	/**
	 * Refreshed from Settings on every start command. Every startForeground call reuses it, so
	 * each update replaces the same notification.
	 */
	public static int NOTIFICATION_ID;
	
	// notification intents
	public static final String NOTIFY_PAUSE 				= "com.vallavel.audiocontrols.pause";
	public static final String NOTIFY_PLAY 					= "com.vallavel.audiocontrols.play";
	public static final String NOTIFY_STOP 					= "com.vallavel.audiocontrols.stop";

	/**
	 * The active player. It is null before the first play intent and after mediaFinished, and most
	 * control paths test for that.
	 */
	private MediaPlayer			mMediaPlayer;
	private TelephonyManager	telephonyManager;
	private AudioManager 		am;
	private int					currentPosition;
	private SharedPreferences 	prefs;
	/**
	 * Set when the URL contains rtsp or m3u8. Such streams are prepared again instead of resumed
	 * on a play message, and pauseAudio stops them instead of pausing.
	 */
	private boolean isStreaming = false;
	private boolean isHLS = false;
	/**
	 * Kept so stopAndRestartLivePlayer can reset the player and prepare the same stream again.
	 */
	private String savedUrl;
	private String audioTitle = "";
	private MediaPlayer mp = new MediaPlayer();

	private static boolean currentVersionSupportBigNotification = false;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		NOTIFICATION_ID = Settings.getNotificationId();
		currentVersionSupportBigNotification = UIUtils.currentVersionSupportBigNotification();		
		
		// Any earlier player is stopped and released first, whatever the intent's action.
		if (mMediaPlayer != null) 
		{
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		
		// The AudioManager comes from the context held by AudioUtil's default instance, not from
		// this service.
		am = (AudioManager)AudioUtil.get_default_instance().getContext().getSystemService(Context.AUDIO_SERVICE);
		
		if (intent != null && intent.getAction() != null) 
		{
			
			if (intent.getAction().equalsIgnoreCase(ACTION_PLAY))
			{
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnPreparedListener(this);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mMediaPlayer.setOnCompletionListener(onCompletionListener);
				
				currentPosition = 0;
				String url ="";
				savedUrl = "";
				try
				{
					// If the intent has no extras bundle, this throws and the command ends without
					// playing.
					url = intent.getExtras().getString(AUDIO_URL, "");
					savedUrl = intent.getExtras().getString(AUDIO_URL, "");
					LogUtils.LOGI(TAG, "Audio URL: " + url);
				}
				catch(Exception e)
				{
					return START_STICKY_COMPATIBILITY;
				}
				
				// An empty URL, which includes an absent extra, also ends the command before any
				// data source is set.
				if (url.length() == 0)
					return START_STICKY_COMPATIBILITY;

				audioTitle = intent.getExtras().getString(AUDIO_TITLE,"");
				
				// Example: a URL ending in .m3u8 sets both flags, an rtsp URL sets only
				// isStreaming, and a plain http mp3 URL sets neither. The test is a substring
				// match anywhere in the URL.
				isStreaming = url.contains("rtsp") || url.contains("m3u8");
				isHLS = url.contains("m3u8");
		        try
		        {
		            mMediaPlayer.setDataSource(url);
		            // prepareAsync returns at once. Playback starts later, in onPrepared.
		            mMediaPlayer.prepareAsync();
		        }
		        catch (Exception e)
		        {
		            LogUtils.LOGE(TAG, "Audio Failed to play", e);
		            return START_STICKY_COMPATIBILITY;
		        }
			}
			// START_STICKY is returned for any non-null action, including actions other than
			// ACTION_PLAY.
			return START_STICKY;
		}
				
		return START_STICKY_COMPATIBILITY;
	}	
	
	@Override
	public void onPrepared(final MediaPlayer player)
	{
		// A new handler replaces the previous one each time a player finishes preparing, including
		// after stopAndRestartLivePlayer.
		AudioConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				
				// Messages that arrive after mediaFinished are ignored, because the player is null
				// by then.
				if (mMediaPlayer == null)
					return false;
				
				try
				{
					// msg.obj must be one of the AudioControlMessage strings. A null or non-string
					// object throws inside the try, and the message is still reported as handled.
					String message = (String)msg.obj;
					
					if (message.equalsIgnoreCase(AudioConstants.AudioControlMessage.MESSAGE_PLAY))
					{
						LogUtils.LOGI(TAG, "Playing: " + isStreaming);
						// Live streams are reset and prepared again from savedUrl instead of
						// resumed. The next onPrepared then starts them.
						if (isStreaming)
						{
							stopAndRestartLivePlayer();	
						}
						else
							playPlayer();
					}
					else if (message.equalsIgnoreCase(AudioConstants.AudioControlMessage.MESSAGE_PAUSE))
					{
						pausePlayer();
					}
					else if (message.equalsIgnoreCase(AudioConstants.AudioControlMessage.MESSAGE_STOP))
					{
						// Stop is called with the on-screen audio controls
						// Stopping the service
						mMediaPlayer.stop();
						mediaFinished();
					}
				}
				catch(Exception e)
				{
					return true;
				}
				
				return true;
			}
		});
		
		try
		{
			// Focus is requested on every prepare. A failure is only logged, and playback still
			// starts.
			am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		}
		catch(Exception e)
		{
			LogUtils.LOGE("adeptsports_BackgroundAudio", "Failed to request audio focus", e);
		}
		
        LogUtils.LOGI(TAG,"onPrepared - Starting Media Player");
		player.start();

		// Only rtsp-style streams, not HLS, are sought back to position 0 right after starting.
		if (isStreaming && isHLS==false)
			player.seekTo(0);
                
		AudioConstants.SONG_PAUSED = false;
		AudioConstants.SONG_PLAYING = true;
		AudioConstants.SONG_STOPPED = false;

		LogUtils.LOGI(TAG,"onPrepared - Getting Duration");

        LogUtils.LOGI(TAG,"onPrepared - Duration: " + player.getDuration());

		AudioUtil.get_default_instance().setAudioPlayerState(AudioState.AUDIO_STATE_PLAYING);
		// startForeground inside createNotification promotes the service to the foreground with
		// the playing notification.
		createNotification();

	}
	
	/**
	 * @see Service.onBind()
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Marks the service as bound in AudioUtil and returns the binder of the Messenger that
		// feeds IncomingHandler.
		AudioUtil.get_default_instance().setIsServiceBound(true);
		return mMessenger.getBinder();
	}

	/*
	 * Show a notification while this service is running.
	 */
	private void createNotification() 
	{
		Notification note = getNotification(AudioState.AUDIO_STATE_PLAYING);
		LogUtils.LOGI(TAG,"Creating notification with ID: " + NOTIFICATION_ID);
		startForeground(NOTIFICATION_ID, note);
	}

	public void setNotification()
	{
		setNotification(AudioState.AUDIO_STATE_PLAYING);
	}


	/**
	 * Rebuilds the whole notification and posts it again under the same ID through
	 * startForeground, which replaces the one on screen.
	 */
	public void setNotification(int audioStatus)
	{
		Notification note = getNotification(audioStatus);
		startForeground(NOTIFICATION_ID, note);
	}

	/**
	 * Button visibility follows AudioConstants.SONG_PAUSED, not audioState, so callers set the
	 * flags first, as pausePlayer and playPlayer do.
	 */
	public Notification getNotification(int audioState)
	{
		LogUtils.LOGI(TAG,"getNotification()");
		RemoteViews view = new RemoteViews(getApplicationContext().getPackageName(), R.layout.audio_notification);
		NotificationCompat.Builder builder = null;
		Notification note = null;

		LogUtils.LOGI(TAG,"getNotification() - Remote view inflated");

		builder = new NotificationCompat.Builder(getApplicationContext())
				.setContentTitle(audioTitle)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setOngoing(true)
				.setAutoCancel(false)
				.setContentTitle(audioTitle)
				.setSmallIcon(R.drawable.ic_launcher);

		LogUtils.LOGI(TAG,"setting notification listeners");
		setNotificationListeners(view);

		note = builder.build();
		// The custom RemoteViews layout is attached after build and replaces the builder's default
		// content view.
		note.contentView = view;

		try
		{
			LogUtils.LOGI(TAG,"setting image and text");
			note.contentView.setImageViewResource(R.id.notif_image, R.drawable.ic_launcher);
			note.contentView.setTextViewText(R.id.notif_title, audioTitle);

			LogUtils.LOGI(TAG,"Song status - P:" + AudioConstants.SONG_PAUSED + " Pl:" + AudioConstants.SONG_PLAYING);
			// Example: after pausePlayer sets SONG_PAUSED to true, the pause button is hidden and
			// play is shown. In every other state the reverse holds.
			if (AudioConstants.SONG_PAUSED) {
				note.contentView.setViewVisibility(R.id.notif_pause, View.GONE);
				note.contentView.setViewVisibility(R.id.notif_play, View.VISIBLE);
			} else {
				note.contentView.setViewVisibility(R.id.notif_pause, View.VISIBLE);
				note.contentView.setViewVisibility(R.id.notif_play, View.GONE);

			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error with setting notification content view", e);
			e.printStackTrace();
		}
		
		LogUtils.LOGI(TAG,"getNotification() - returning ");

		return note;
	}

	private void pausePlayer()
	{
		try {
			// The flags are set before pause is called, so they already read paused if pause
			// throws and only the stack trace is printed.
			AudioConstants.SONG_PAUSED = true;
			AudioConstants.SONG_PLAYING = false;
			AudioConstants.SONG_STOPPED = false;
			mMediaPlayer.pause();
			setNotification(AudioState.AUDIO_STATE_PAUSED);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	private void playPlayer()
	{
		AudioConstants.SONG_PAUSED = false;
		AudioConstants.SONG_PLAYING = true;
		AudioConstants.SONG_STOPPED = false;

		mMediaPlayer.start();
		setNotification(AudioState.AUDIO_STATE_PLAYING);
	}


	/**
	 * Resets the player to idle and prepares savedUrl again. The flags read stopped until
	 * onPrepared sets them to playing, and a failure is only logged, leaving the player reset.
	 */
	private void stopAndRestartLivePlayer()
	{
		AudioConstants.SONG_PAUSED = false;
		AudioConstants.SONG_PLAYING = false;
		AudioConstants.SONG_STOPPED = true;
		mMediaPlayer.reset();
		try {
			mMediaPlayer.setDataSource(savedUrl);
			mMediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			LogUtils.LOGE(TAG,"Audio Failed to play", e);
		}
	}


	public void setNotificationListeners(RemoteViews view) 
	{
		Intent stopIntent = new Intent(NOTIFY_STOP);
		Intent pauseIntent = new Intent(NOTIFY_PAUSE);
		Intent playIntent = new Intent(NOTIFY_PLAY);
		
		
		// All three PendingIntents use request code 0, but their intents carry different actions,
		// so they remain separate and each button broadcasts its own action.
		PendingIntent pStop = PendingIntent.getBroadcast(getApplicationContext(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.notif_stop, pStop);
		
		PendingIntent pPause = PendingIntent.getBroadcast(getApplicationContext(), 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.notif_pause, pPause);
		
		PendingIntent pPlay = PendingIntent.getBroadcast(getApplicationContext(), 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		view.setOnClickPendingIntent(R.id.notif_play, pPlay);

	}
	
	/**
	 * When playback reaches its natural end, mediaFinished runs the full teardown.
	 */
	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener()
	{

		@Override
		public void onCompletion(MediaPlayer mp) 
		{	
			mediaFinished();
		}
		
	};
	
    @Override
    public void onCreate() 
    {
       super.onCreate();  
       mp = new MediaPlayer();
    }
    
    /**
     * Any exception from giving up focus is ignored, so stopSelf still runs.
     */
    public void endService()
    {
        try
        {
        	am.abandonAudioFocus(this);
        }
        catch(Exception e)
        {
        	
        }
		stopSelf();
    }
    
    @Override
    public void onDestroy() 
    {
    	// Releases the player only if teardown has not already set it to null.
    	if(mMediaPlayer != null)
    	{
    		mMediaPlayer.release();
    	}
    }

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Releases the failing player and sets AudioUtil's state to null and unbound. Returning
		// false reports the error as not handled.
		LogUtils.LOGE(TAG, "Audio error. Stopping playback. Error ID: " + what);
		mp.release();
		AudioUtil.get_default_instance().setAudioPlayerState(AudioState.AUDIO_STATE_NULL);
		AudioUtil.get_default_instance().setIsServiceBound(false);
		return false;
	}

	
    /**
     * Messenger handed to bound clients. Its handler dispatches on msg.arg1, not msg.what.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    class IncomingHandler extends Handler 
    {
		/** @see Handler#handleMessage(Message) */
		@Override
        public void handleMessage(Message msg)
        {
            switch (msg.arg1)
            {
            	case AudioMessage.MSG_STOP_AUDIO:
            		stopAudio();
            		break;
            	case AudioMessage.MSG_PAUSE_AUDIO:
            		pauseAudio();
            		break;
            	case AudioMessage.MSG_PLAY_AUDIO:
            		playAudio();
            		break;
            	case AudioMessage.STOP_SERVICE:
            		endService();
            	default:
            		super.handleMessage(msg);
            }
        }
    }
    
    /**
     * Stops playback without releasing the player or leaving the foreground, so the notification
     * stays visible.
     */
    public void stopAudio()
    {
    	LogUtils.LOGI(TAG,"stopAudio()");
    	if (mMediaPlayer!= null)
    	{
        	AudioUtil.get_default_instance().setAudioPlayerState(AudioState.AUDIO_STATE_STOPPED);
    		mMediaPlayer.stop();
    	}
    }
    
    public void playAudio()
    {
    	LogUtils.LOGI(TAG, "playAudio()");
    	if (mMediaPlayer != null)
    	{
        	AudioUtil.get_default_instance().setAudioPlayerState(AudioState.AUDIO_STATE_PLAYING);
    		mMediaPlayer.start();	
    	}
    }
    
    public void pauseAudio()
    {
    	LogUtils.LOGI(TAG,"pauseAudio()");
    	if (mMediaPlayer != null)
    	{
    		// Example: a playing rtsp stream is stopped and torn down through mediaFinished. A
    		// file, or a stream that is not playing, is only paused, and its position is saved.
    		if ( isStreaming && mMediaPlayer.isPlaying())
    		{
        	    try
        	    {
        	    	mMediaPlayer.stop();
                	AudioUtil.get_default_instance().setAudioPlayerState(AudioState.AUDIO_STATE_STOPPED);
        	    }
        	    catch(IllegalStateException e) 
        	    {
        	        mMediaPlayer.reset();
                	AudioUtil.get_default_instance().setAudioPlayerState(AudioState.AUDIO_STATE_STOPPED);
        	    }
        		mediaFinished();
    		}
    		else
    		{
    			mMediaPlayer.pause();
            	currentPosition = mMediaPlayer.getCurrentPosition();
            	AudioUtil.get_default_instance().setAudioPlayerState(AudioState.AUDIO_STATE_PAUSED);
    		}
    	}
    }
    
    /**
     * Expects am and mMediaPlayer to be non-null, since neither is checked. Afterwards the player
     * is null, so the control methods that check for null do nothing.
     */
    public void mediaFinished()
    {
    	LogUtils.LOGI(TAG, "media Finished");
    	am.abandonAudioFocus(this);
    	mMediaPlayer.reset();
    	mMediaPlayer.release();
    	mMediaPlayer = null;
        AudioConstants.SONG_PAUSED = false;
        AudioConstants.SONG_PLAYING = false;
        AudioConstants.SONG_STOPPED = true;
        
        // Passing true also removes the notification before the service stops itself.
        stopForeground(true);
        
		AudioUtil.get_default_instance().setIsServiceBound(false);
		AudioUtil.get_default_instance().setAudioPlayerState(AudioState.AUDIO_STATE_FINISHED);
		
		endService();
    }

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		LogUtils.LOGI(TAG, "FC Value: " + focusChange);
		switch (focusChange)
		{
			case AudioManager.AUDIOFOCUS_GAIN:
				// resume playback
				try
				{
					LogUtils.LOGI(TAG, "Audio Focus Gain");
					// Regaining focus restarts a player that is not playing and restores full
					// volume.
					if (mMediaPlayer == null) return;
					else if (!mMediaPlayer.isPlaying()) mMediaPlayer.start();
					mMediaPlayer.setVolume(1.0f, 1.0f);
				}
				catch(Exception e)
				{
						
				}
				break;    
		
			case AudioManager.AUDIOFOCUS_LOSS:
				// Lost focus for an unbounded amount of time: stop playback and release media player
				try
				{
					LogUtils.LOGI(TAG, "Audio Focus Loss");
					// Both permanent and transient focus loss end playback completely through
					// mediaFinished, so playback does not resume when focus returns.
					if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
					am.abandonAudioFocus(this);
					mediaFinished();
				}
				catch(Exception e)
				{
					
				}
				break;
	    
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// Lost focus for a short time: stop playback and release media player as well
				try
				{
					LogUtils.LOGI(TAG, "Audio Focus Loss Transient");
					if (mMediaPlayer!=null)
					{
						if (mMediaPlayer.isPlaying()) mMediaPlayer.stop();
						am.abandonAudioFocus(this);
						mediaFinished();
					}
				}
				catch(Exception e)
				{
					
				}
				break;

		}
	}
	
	/**
	 * Codes read from msg.arg1 by IncomingHandler.
	 */
	public class AudioMessage
	{
		public static final int MSG_STOP_AUDIO = 1;
		public static final int MSG_PAUSE_AUDIO = 2;
		public static final int MSG_PLAY_AUDIO = 3;
		public static final int STOP_SERVICE = 4;
	}
	
	/**
	 * Values passed to AudioUtil.setAudioPlayerState and getNotification.
	 */
	public class AudioState
	{
		public static final int AUDIO_STATE_NULL = 0;
		public static final int AUDIO_STATE_STOPPED = 1;
		public static final int AUDIO_STATE_PAUSED = 2;
		public static final int AUDIO_STATE_FINISHED = 3;
		public static final int AUDIO_STATE_PLAYING = 4;
	}
}
