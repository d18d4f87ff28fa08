/*
 * Wraps Facebook SDK login and fans the results out to registered listeners. init creates the
 * single shared instance, and getInstance returns it, which is null before init. authenticate
 * opens a session for reading and, once it opens, requests the user's profile asynchronously. The
 * outcome goes to notifyListeners, which calls the registered listeners in registration order.
 * getAppId and getSession read the session that authenticate stores, so they depend on
 * authenticate having run.
 */
package com.vallavel.shared.util;

import static com.vallavel.shared.util.LogUtils.LOGE;
import static com.vallavel.shared.util.LogUtils.LOGI;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookUtility {
	public static final String ACCESS_TOKEN = "access_token";
	public static final String ACCESS_EXPIRES = "access_expires";
	private static final String TAG = LogUtils.makeLogTag(FacebookUtility.class);
	private SharedPreferences mPrefs;
	private Session session;
	/**
	 * Registration order is notification order; registerListener skips a listener already present
	 * by equals.
	 */
	public ArrayList<FacebookMessage> listeners = new ArrayList<FacebookMessage>();
	private Context context;

	public static interface FacebookMessage
	{
		/**
		 * Message codes that listeners receive in handleFacebookMessage.
		 */
		public static int MESSAGE_LOG_IN_SUCCESSFUL = 100;
		public static int GRAPH_USER_INFO_FAILED = 0;
		public static int GRAPH_USER_INFO_SUCCEEDED = 1;

		public void handleFacebookMessage(int message);

		public void handleFacebookMessage(int message, JSONObject jsonObject);
	}

	public Session facebook;

	private static FacebookUtility singleton;
	private FacebookUtility(Context c, String appId)
	{
		this.context = c;
	}
	/**
	 * Later calls return the existing instance and ignore their context and appId.
	 */
	public static FacebookUtility init(Context c, String appId)
	{
		if (singleton == null)
			singleton = new FacebookUtility(c, appId);
		return singleton;
	}
	public static FacebookUtility getInstance()
	{
		return singleton;
	}

	public String getAppId()
	{
		// Needs a session created by authenticate; before that the field is null and this throws
		// NullPointerException.
		return session.getApplicationId();
	}

	/**
	 * The same session is reused across calls until it has been opened or closed, since a session
	 * opens only once; then a new one is started. Once it opens, listeners get
	 * GRAPH_USER_INFO_SUCCEEDED with the user data from an asynchronous request, or
	 * GRAPH_USER_INFO_FAILED when that request fails.
	 */
	public void authenticate(final Fragment f, String[] permissions) {
		LOGI(TAG, "authenticate()");

		if (session == null || session.isOpened() || session.isClosed()) {
			LOGI(TAG, "Session is null, opened or closed. Trying to start new session");
			session = new Session(f.getActivity());
		} else {
			LOGI(TAG, "Session is not null");
		}
			// The request is built from the fragment given to authenticate, and the callback below
			// receives each session state change.
			Session.OpenRequest openRequest = new Session.OpenRequest(f);
			openRequest.setPermissions(permissions);
			openRequest.setCallback(new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
                    LOGI(TAG, "call from status callback");
					LOGI(TAG, "Session State: " + state.isOpened());
                    LOGI(TAG, "Access token present: " + (session.getAccessToken() != null));
					LOGE(TAG, "Can't open", exception);
					if (state.isOpened()) {
						com.facebook.Request.newMeRequest(session, new com.facebook.Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user,
									Response response) {
								// notifyListeners expects the user data as a JSON string
								if (user != null) {
									// The user map is turned into a JSON string here, and
									// notifyListeners parses it back into a fresh JSONObject for
									// each listener.
									notifyListeners(FacebookMessage.GRAPH_USER_INFO_SUCCEEDED, new JSONObject(user.asMap()).toString());
								} else {
									notifyListeners(FacebookMessage.GRAPH_USER_INFO_FAILED);
								}
							}
						}).executeAsync();
					} else {
						LOGI(TAG, "Session is not open");
					}

				}
			});

            LOGI(TAG, "Attempting to open session for read");
			session.openForRead(openRequest);
	}


	public void registerListener(FacebookMessage listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}
	public void unregisterListener(FacebookMessage listener) {
		listeners.remove(listener);
	}

	/**
	 * Listeners must not register or unregister from inside the callback, because changing the
	 * ArrayList while iterating it throws ConcurrentModificationException.
	 */
	public void notifyListeners(int message) {
		for (FacebookMessage listener : listeners) {
			listener.handleFacebookMessage(message);
		}
	}


	/**
	 * data must be a String holding JSON. Any other type throws ClassCastException, and text that
	 * fails to parse reaches no listener, printing one stack trace per listener instead.
	 */
	public void notifyListeners(int message, Object data) {
		for (FacebookMessage listener : listeners) {
			try {
				listener.handleFacebookMessage(message, new JSONObject((String) data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    public Session getSession()
	{
		return session;
	}


}
