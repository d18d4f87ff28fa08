/*
 * Holds process-wide playback flags and the handler that carries play, pause and stop strings to
 * the background audio service.
 */
package com.vallavel.shared.util.media;

import android.os.Handler;

public class AudioConstants
{
	
	public static boolean			SONG_PAUSED				= false;
	public static boolean			SONG_STOPPED			= true;
	public static boolean			SONG_PLAYING			= false;
	
	public static Handler PLAY_PAUSE_HANDLER;
	
	public interface AudioControlMessage
	{
		public static String MESSAGE_PLAY = "play";
		public static String MESSAGE_PAUSE = "pause";
		public static String MESSAGE_STOP = "stop";	
	}
}
