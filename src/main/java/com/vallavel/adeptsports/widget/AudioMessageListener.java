/*
 * Callbacks that report audio start, pause and stop for a position.
 */
package com.vallavel.adeptsports.widget;

public interface AudioMessageListener {

	public void onAudioStarted(int position);
	public void onAudioPaused(int position);
	public void onAudioStopped(int position);
	
}
