/*
 * Shows the splash layout and starts shared helpers with the application context: navigation data,
 * location, a roster fetch and the audio helper.
 */
package com.vallavel.adeptsports.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.io.viewmodel.RosterViewModel;
import com.vallavel.navigation.NavigationBuilder;
import com.vallavel.shared.util.AudioUtil;
import com.vallavel.shared.util.LocationUtil;

public class BaseSplashActivity extends Activity  {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, which is why this comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_splash_dialog);
		super.onCreate(savedInstanceState);

        // init the data
        NavigationBuilder.init(this.getApplicationContext());
        LocationUtil.init(this.getApplicationContext());
        RosterViewModel.getInstance(this.getApplicationContext()).fetchRoster();

        // init the audio
        AudioUtil.get_default_instance(this.getApplicationContext());

	}

}
