package com.vallavel.shared.util.media;

/**
 * setAudioUrl only stores the URL; playback starts only through a play call.
 */
public interface MediaInterface {
	
	/**
	 * Tell the player to set the audioUrl.  Do not call play() or pause() from this command.
	 * @param audioUrl
	 */
	public void setAudioUrl(String audioUrl);
	
	public void play();
	
	public void play(String audioUrl);
	
	public void stop();
	
	public void pause();
	
}
