/*
 * Shows the splash screen, then opens MainActivity and finishes itself so back does not return
 * here; how long it waits depends on when the splash last stayed up.
 */
package com.vallavel.adeptsports.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.vallavel.adeptsports.Settings;

public class SplashActivity extends BaseSplashActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The splash stays up for splashShownForInMillis() at most once per splashTimeout();
		// in between, the app goes straight on.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		long now = System.currentTimeMillis();
		long delay = 0;
		// A missing key reads as 0, the epoch; the stamp is updated only when the splash waits, so
		// skipped launches don't push the next showing later.
		if (now - prefs.getLong(Settings.getSplashPrefKey(), 0) >= Settings.splashTimeout()) {
			delay = Settings.splashShownForInMillis();
			prefs.edit().putLong(Settings.getSplashPrefKey(), now).apply();
		}

		// Even with a delay of 0 the start is posted, so it runs after onCreate returns.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(SplashActivity.this, MainActivity.class));
				finish();
			}
		}, delay);
	}
}
