package com.vallavel.shared.util.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the play, pause and stop buttons of BackgroundAudioService's notification
 * (com.vallavel.audiocontrols.play|pause|stop) to the playing audio's PLAY_PAUSE_HANDLER, as the
 * strings "play", "pause" and "stop".
 */
public class AudioControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AudioConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, action.substring(action.lastIndexOf('.') + 1)).sendToTarget();
	}
}
