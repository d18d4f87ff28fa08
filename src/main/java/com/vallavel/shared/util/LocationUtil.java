/*
 * Keeps one shared LocationUtil that records the user's location opt-in in default preferences and
 * fetches one last-known fix from Play services. A caller registers LocationUpdateCallbacks and
 * calls connect(). onConnected then caches the fix and pushes it, or a failure message, to every
 * listener; onConnectionFailed reports failures the same way. The opt-in question is asked once
 * through a dialog whose buttons go to enableLocation or disableLocation. Both of those mark the
 * question as asked and pass the choice on to Kahuna when that is configured.
 */
package com.vallavel.shared.util;

import static com.vallavel.shared.util.LogUtils.LOGD;
import static com.vallavel.shared.util.LogUtils.LOGI;
import static com.vallavel.shared.util.LogUtils.makeLogTag;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.vallavel.adeptsports.R;
import com.vallavel.adeptsports.Settings;
import com.vallavel.adeptsports.ui.preferences.Preferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener{

    private final static String TAG = makeLogTag(LocationUtil.class.getSimpleName());

	/**
	 * Replaced by init and created lazily by get_default_instance; preferences and the location
	 * client stay bound to the context given at creation.
	 */
	private static LocationUtil default_instance;
	
	private DialogInterface.OnClickListener locationMessageListener;
	
	private LocationClient mLocationClient;
	
	private Context context;
	
	/**
	 * Kept in registration order without duplicates; a callback must not add or remove listeners
	 * while being notified, because the ArrayList iteration in the notify methods would then throw
	 * ConcurrentModificationException.
	 */
	private List<LocationUpdateCallbacks> listeners = new ArrayList<LocationUpdateCallbacks>();
	
	/**
	 * Null until onConnected receives a fix, and never reset to null afterwards.
	 */
	private Location currentBest;
	
	private LocationUtil(Context c) {
		context = c;
		mLocationClient = new LocationClient(context, this, this);
		// Both buttons dismiss the dialog and store the answer; because the dialog cannot be
		// cancelled, the user must pick one, and hasAskedUserAboutLocationServices is true from
		// then on.
		locationMessageListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						enableLocation();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.dismiss();
						disableLocation();
						break;
					
					default:
						break;
				}
			}
		};
	}

	/**
	 * A later call discards the previous instance along with its listeners and client.
	 */
	public static void init(Context c) {
		default_instance = new LocationUtil(c);
	}

	public static LocationUtil get_default_instance() {
		if(default_instance == null) {
			// Fallback when init was never called, using the application context.
			default_instance = new LocationUtil(Settings.getApplicationContext());
		}
		return default_instance;
	}
	
	public boolean isLocationEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Preferences.KEY_ENABLE_LOCATION, false);
	}

	public void enableLocation() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if(Settings.useKahunaLocation() && Settings.usesKahunaPushNotifications()) {
			KahunaUtil.enableLocation();
		}

        try {
            sp.edit().putBoolean(Preferences.KEY_ENABLE_LOCATION, true).commit();
            // Marks the question as answered so showUserLocationDialog does not ask again.
            sp.edit().putBoolean(Preferences.KEY_CHECKED_ENABLE_LOCATION, true).commit();
        } catch(Exception e) {
        }
	}

	public void disableLocation() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if(Settings.useKahunaLocation() && Settings.usesKahunaPushNotifications()) {
			KahunaUtil.disableLocation();
		}

        try {
            sp.edit().putBoolean(Preferences.KEY_ENABLE_LOCATION, false).commit();
            sp.edit().putBoolean(Preferences.KEY_CHECKED_ENABLE_LOCATION, true).commit();
        } catch(Exception e) {
        }
	}
	
	/**
	 * The passed Context builds the dialog, which needs one able to show windows, such as an
	 * Activity; preferences still use the stored context, and failures to show are swallowed.
	 */
	public void showUserLocationDialog(Context c) {
		if(!hasAskedUserAboutLocationServices()) {
			try {
				new AlertDialog.Builder(c)
					.setTitle("Location Services")
					.setMessage(c.getResources().getString(R.string.permission_location_services_message))
					.setNegativeButton("No", locationMessageListener)
					.setPositiveButton("Yes", locationMessageListener)
					.setCancelable(false)
					.show(); 
			} catch (Exception e) {
			}
		}
	}
	
	public boolean hasAskedUserAboutLocationServices() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(Preferences.KEY_CHECKED_ENABLE_LOCATION, false);
	}
	
	public void connect() {
		mLocationClient.connect();
	}
	
	public void disconnect() {
		mLocationClient.disconnect();
	}
	
	/**
	 * The event point copies loc and replaces its coordinates, and distanceTo returns metres, so
	 * radius is in metres: a distance of 250 against a radius of 300 gives true. Unparseable
	 * coordinates give false.
	 */
	public boolean isWithinRange(Location loc, String latitude, String longitude, long radius) {
		boolean within = false;
		try {
			Location eventLocation = new Location(loc);
			
			eventLocation.setLatitude(Double.parseDouble(latitude));
			eventLocation.setLongitude(Double.parseDouble(longitude));
			
			LOGI(TAG, "isWithinRange - " + eventLocation.distanceTo(loc));
			if(eventLocation.distanceTo(loc) <= radius) within = true;
			
		} catch (Exception e) {
		}
		
		return within;
	}
	
	public Location getLastLocation() {
		return currentBest;
	}
	
	/**
	 * Only checks that Play services is installed and usable, not whether mLocationClient is
	 * connected.
	 */
	public boolean areServicesConnected() {
		// Check that Google Play services is available
		int resultCode =  GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		// If Google Play services is available
		boolean servicesConnected = false;
		if (ConnectionResult.SUCCESS == resultCode) {
			LOGD("Location Updates", "Google Play services is available.");
			servicesConnected = true;
		}
		 
		return servicesConnected;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		LOGI(TAG, "onConnectionFailed");
		notifyLocationFailure("Location Client Connection Failure: (" + result.getErrorCode() + ")");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LOGI(TAG, "onConnected");
		// A one-shot read of the client's cached fix; no periodic updates are requested, so a
		// fresh fix arrives only through another onConnected.
		Location cur = mLocationClient.getLastLocation();
        LOGI(TAG, "cur = " + cur);
		if(cur != null) {
			currentBest = cur;
			notifyLocationChanged(currentBest);
		} else {
			notifyLocationFailure("Your Location could not be found.");
		}
	}

	@Override
	public void onDisconnected() {
		
	}
	
	public void addLocationListener(LocationUpdateCallbacks c) {
		// Repeat registration is ignored, so each listener is called once per notification.
		if(!listeners.contains(c)) {
			listeners.add(c);
		}
	}
	
	public void removeLocationListener(LocationUpdateCallbacks c) {
		listeners.remove(c);
	}
	
	/**
	 * Listeners run synchronously on the calling thread, in registration order.
	 */
	public void notifyLocationChanged(Location l) {
		for (LocationUpdateCallbacks listener : listeners) {
			listener.onLocationUpdated(l);
		}
	}
	
	public void notifyLocationFailure(String message) {
		for (LocationUpdateCallbacks listener : listeners) {
			listener.onLocationFailure(message);
		}
	}
	
	public interface LocationUpdateCallbacks {
		public void onLocationUpdated(Location l);
		public void onLocationFailure(String message);
	}
}
