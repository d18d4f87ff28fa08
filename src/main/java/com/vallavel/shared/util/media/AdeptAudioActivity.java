package com.vallavel.shared.util.media;

import android.app.Activity;
import android.os.Bundle;

import com.vallavel.shared.util.AudioUtil;

/**
 * Activity that stops any playing audio and finishes immediately
 */
public class AdeptAudioActivity extends Activity {

	@Override
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // Any failure while stopping is ignored, so the activity always finishes without showing
	    // anything.
	    try{
	    	AudioUtil.get_default_instance(this).stopAudioIfPlaying();
	    }
	    catch(Exception e)
	    {

	    }
	    
	    this.finish();
	}

}
