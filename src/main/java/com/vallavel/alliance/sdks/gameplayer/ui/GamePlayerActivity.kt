/*
 * Hosts a game video player next to a second-screen web page, gated on location permission and on
 * the current game's state. onCreate waits until a location permission is held, either at once or
 * after onRequestPermissionsResult. loadGameAndViewIfNeeded then reuses the game cached in
 * GamePlayerViewModel or reloads it through GamePlayerProvider. checkGameState either finishes the
 * activity or inflates the layout, starts the player, wires the controls and loads the web view.
 * Game and player state live in the static GamePlayerViewModel and the GamePlayerProvider
 * singleton, and cell-data-only games are watched for network changes only while the activity is
 * resumed.
 */
package com.vallavel.alliance.sdks.gameplayer.ui

import android.Manifest
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.Lifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.vallavel.alliance.data.AppPersonaProvider
import com.vallavel.alliance.data.models.configuration.Component
import com.vallavel.alliance.sdks.gameplayer.R
import com.vallavel.alliance.sdks.gameplayer.data.GamePlayerViewModel
import com.vallavel.alliance.sdks.gameplayer.data.models.GamePlayerGameData
import com.vallavel.alliance.sdks.gameplayer.helpers.GPSeekBarOnChangeListener
import com.vallavel.alliance.sdks.gameplayer.providers.GamePlayerProvider
import com.vallavel.alliance.sdks.gameplayer.util.GamePlayerUtils
import com.vallavel.alliance.sys.providers.FRConnectivityManager
import com.vallavel.alliance.sys.providers.ProviderManager
import com.vallavel.alliance.sys.providers.ResourceProvider
import com.vallavel.alliance.sys.providers.interfaces.ISuperfan
import com.vallavel.alliance.sys.user.UserProvider
import com.vallavel.alliance.sys.util.DesignUtils
import com.vallavel.alliance.sys.util.ReflectionUtil
import com.vallavel.alliance.sys.util.android.PermissionUtil
import com.vallavel.alliance.ui.fragments.webview.helpers.AllianceWebViewClient
import com.jalvilix.androidsdk.integration.JalvilixGlobals
import com.jalvilix.androidsdk.player.JalvilixPlayerUI

import timber.log.Timber

/**
 * The activity implements the player SDK's video and data listeners and the connectivity callback,
 * so it can pass itself to initPlayer and to FRConnectivityManager.
 */
class GamePlayerActivity : AppCompatActivity(), JalvilixGlobals.JalvilixVideoEventListener, JalvilixGlobals.JalvilixDataEventListener, FRConnectivityManager.NetworkChangedCallback {
    /**
     * These view references stay null until loadView runs, which happens only after the game state
     * check passes, so every use goes through safe calls.
     */
    var container: FrameLayout? = null
    var bottomLayout: LinearLayout? = null
    var topLayout: LinearLayout? = null

    var controls: RelativeLayout? = null
    var controlToggle: LinearLayout? = null
    var playOrPause: ImageButton? = null
    var captions: ImageButton? = null
    var fullscreen: ImageButton? = null
    var volume: SeekBar? = null
    var minVolume: LinearLayout? = null
    var maxVolume: LinearLayout? = null

    var refreshLayout: SwipeRefreshLayout? = null

    /**
     * Assigned in setupPlayer, and reading it before loadView has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nflGamePlayer: JalvilixPlayerUI

    private var webview: WebView? = null

    /**
     * Set by loadSecondScreenUrl from a persona component's webLink; while it is null no page is
     * loaded into the web view.
     */
    private var mInitialUrl: String? = null
    private var mDetailComponent: Component? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is looked up by name at runtime and applied before any content view exists,
        // since setContentView only happens later in loadView.
        setTheme(resources.getIdentifier("Theme.AdeptAppTheme.App.GamePlayer", "style", packageName))
        // Keeps the display awake for as long as this window is showing, so playback is not cut by
        // the screen timeout.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Either location permission is enough, and nothing loads until one is held; a missing
        // permission defers the whole flow to onRequestPermissionsResult.
        if (PermissionUtil.checkPermission(this, ACCESS_COARSE_LOCATION) || PermissionUtil.checkPermission(this, ACCESS_FINE_LOCATION)) {
            loadGameAndViewIfNeeded()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION),
                LOCATION_PERMISSION_REQUEST_CODE
            )
        }
    }

    private fun reloadGame() {
        // The callback's work is posted to the main looper so that checkGameState, which inflates
        // views and may finish the activity, runs on the UI thread whatever thread the provider
        // calls back on.
        GamePlayerProvider.instance().reloadLocationAndGame(this) {
            Handler(Looper.getMainLooper()).post {
                checkGameState()
                // The game can arrive after onResume, which then could not tell whether to listen;
                // removing the listener first keeps it from being added twice.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && GamePlayerViewModel.game?.gameData?.cellDataOnly == 1) {
                    FRConnectivityManager.unregisterListener(this@GamePlayerActivity)
                    FRConnectivityManager.registerListener(this@GamePlayerActivity)
                }
            }
        }
    }

    /**
     * A cached game is reused unless it is cell-data-only and was fetched on a different network
     * type than the current one; for example, a game cached under one network string while the
     * device now reports another is fetched again.
     */
    private fun loadGameAndViewIfNeeded() {
        if (GamePlayerViewModel.game == null) {
            reloadGame()
        } else {
            val needsCellDataCheck = GamePlayerViewModel.game?.gameData?.cellDataOnly == 1
            if (needsCellDataCheck && GamePlayerViewModel.game?.networkType != FRConnectivityManager.get().getCurrentNetworkString()) {
                reloadGame()
            } else {
                checkGameState()
            }
        }
    }

    private fun checkGameState() {
        // Only let them see the view while the game's banner state is 3
        if (GamePlayerViewModel.game?.bannerData?.bannerState != 3) {
            // A null game or null bannerData also lands here, because the safe-call chain then
            // yields null, which never equals 3.
            finish()
            return
        }
        loadView()
        // The superstadium SDK is optional: the safe cast yields null when no provider is
        // registered under that key or it is not an ISuperfan, and banner checks are then switched
        // off.
        val superfan = ProviderManager.getSdkProvider("superstadium") as? ISuperfan
        val gameKey = GamePlayerViewModel.game?.gameData?.gameKey
        if (superfan != null && gameKey != null) {
            // The flag must be set before checkSuperStadiumDisplay runs, since that method returns
            // early while it is false.
            mShouldCheckSuperfanBanner = true
            superfan.initSdk(
                this,
                gameKey,
                ResourceProvider.getString(R.string.ADOBE_TEAM_CODE)
            )
            checkSuperStadiumDisplay()
        } else {
            mShouldCheckSuperfanBanner = false
        }
    }

    /**
     * Landscape gives the player container the full height and hides both nav bars and the system
     * UI; portrait restores a fixed 203dp container height and shows the bottom bar.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        var params: ViewGroup.LayoutParams?
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI()
            bottomLayout?.visibility = View.GONE
            topLayout?.visibility = View.GONE

            // The params object is assigned back to the container so the changed height is applied
            // and the view is laid out again.
            params = container?.layoutParams
            params?.height = ViewGroup.LayoutParams.MATCH_PARENT
            container?.layoutParams = params

            fullscreen?.setImageResource(R.drawable.gameplayer_full_screen_exit)
        } else {
            showSystemUI()
            bottomLayout?.visibility = View.VISIBLE
            // The top bar is not shown directly here: the superfan SDK's answer decides it, and
            // with banner checks off it keeps whatever visibility it had.
            checkSuperStadiumDisplay()

            params = container?.layoutParams
            params?.height = DesignUtils.dpToPx(203f, resources)
            container?.layoutParams = params

            fullscreen?.setImageResource(
                R.drawable.gameplayer_full_screen
            )
        }
    }

    private fun loadView() {
        // Every view field is read from this layout, so this must run before any of them is used;
        // setupUIControls comes after setupPlayer because it drives the controller that
        // setupPlayer started.
        setContentView(R.layout.activity_nfl_gameplayer)
        bottomLayout = findViewById<LinearLayout>(R.id.gameplayer_bottom_nav)
        topLayout = findViewById<LinearLayout>(R.id.gameplayer_top_nav)
        container = findViewById<FrameLayout>(R.id.gameplayer_container)
        setupPlayer()
        setupUIControls()
        setupWebview()
        // Tapping the top bar opens the superstadium SDK for the current game, and does nothing
        // when the game key or the provider is missing.
        topLayout?.setOnClickListener {
            val gameKey = GamePlayerViewModel.game?.gameData?.gameKey
            if (gameKey != null) {
                val superfan = ProviderManager.getSdkProvider("superstadium") as? ISuperfan
                superfan?.launchWithGameKeyAndProduct(
                    this,
                    gameKey,
                    ResourceProvider.getString(R.string.ADOBE_TEAM_CODE)
                )
            }
        }
    }

    private fun setupPlayer() {
        nflGamePlayer = findViewById<JalvilixPlayerUI>(R.id.nflGamePlayer)
        GamePlayerProvider.instance().initPlayer(this, this, this, nflGamePlayer)
        GamePlayerProvider.instance().controller().play(this)
    }

    private fun setupUIControls() {
        controlToggle = findViewById<LinearLayout>(R.id.gameplayerControlToggle)
        controls = findViewById<RelativeLayout>(R.id.gameplayer_controls)
        playOrPause = findViewById<ImageButton>(R.id.playOrPause)
        minVolume = findViewById<LinearLayout>(R.id.minVolume)
        maxVolume = findViewById<LinearLayout>(R.id.maxVolume)
        volume = findViewById<SeekBar>(R.id.volume)
        captions = findViewById<ImageButton>(R.id.ccToggle)
        fullscreen = findViewById<ImageButton>(R.id.fullscreenToggle)
        // The SDK's own control bar is disabled so that only the custom controls wired below act
        // on playback.
        GamePlayerProvider.instance().controller().disableControlBar()

        // The custom controls start hidden, and controlToggle flips them between visible and gone.
        controls?.visibility = View.GONE
        controlToggle?.setOnClickListener {
            if (controls?.visibility == View.VISIBLE) {
                controls?.visibility = View.GONE
            } else {
                controls?.visibility = View.VISIBLE
            }
        }

        playOrPause?.setOnClickListener {
            val state = GamePlayerProvider.instance().controller().state()
            // Only the exact strings Paused and Stopped count as not playing; any other value is
            // treated as playing, so a tap pauses and shows the play icon.
            if (state == "Paused" || state == "Stopped") {
                playOrPause?.setImageResource(R.drawable.gameplayer_pause)
                GamePlayerProvider.instance().controller().resume()
            } else {
                playOrPause?.setImageResource(R.drawable.gameplayer_play)
                GamePlayerProvider.instance().controller().pause()
            }
        }

        // Set the Volume and change listener
        volume?.progress = GamePlayerProvider.instance().controller().volume()
        // The initial progress is set before the listener is attached, so that first assignment
        // does not reach the listener.
        volume?.setOnSeekBarChangeListener(GPSeekBarOnChangeListener())

        // Setting progress in code still notifies the listener registered above, with fromUser
        // false, so these buttons go through the same path as dragging.
        minVolume?.setOnClickListener { volume?.progress = 0 }
        maxVolume?.setOnClickListener { volume?.progress = 100 }

        // toggleCC(0) shows captions, toggleCC(4) hides them
        if (GamePlayerProvider.instance().controller().isCCOn()) {
            GamePlayerProvider.instance().controller().toggleCC(0)
            captions?.setImageResource(R.drawable.gameplayer_cc_active)
        } else {
            GamePlayerProvider.instance().controller().toggleCC(4)
            captions?.setImageResource(R.drawable.gameplayer_cc_inactive)
        }

        // Each tap asks the controller for the current caption state instead of keeping a local
        // copy, so the icon follows whatever the player reports.
        captions?.setOnClickListener {
            if (GamePlayerProvider.instance().controller().isCCOn()) {
                GamePlayerProvider.instance().controller().toggleCC(4)
                captions?.setImageResource(R.drawable.gameplayer_cc_inactive)
            } else {
                GamePlayerProvider.instance().controller().toggleCC(0)
                captions?.setImageResource(R.drawable.gameplayer_cc_active)
            }
        }

        fullscreen?.setOnClickListener {
            // Any orientation other than portrait counts as landscape here; the layout changes
            // themselves happen in onConfigurationChanged once the rotation arrives.
            setRequestedOrientation(if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT)
        }
    }

    override fun onNetworkUpdate() {
        // Only cell-data-only games react: when the device has any connectivity other than
        // mobile-only, playback stops and the dialog's button closes the activity.
        val needsCellDataCheck = GamePlayerViewModel.game?.gameData?.cellDataOnly == 1

        if (needsCellDataCheck && !FRConnectivityManager.get().isOnMobileConnectionOnly()) {
            // notify the user
            GamePlayerProvider.instance().controller().stop()
            GamePlayerUtils.showCellDataOnlyDialog(this, DialogInterface.OnClickListener { _, _ -> finish() })
        }
    }

    private fun setupWebview() {
        webview = findViewById<WebView>(R.id.webview)
        refreshLayout = findViewById<SwipeRefreshLayout>(R.id.gameplayer_refresh_layout)

        webview?.setWebChromeClient(object : WebChromeClient() {
            // The page's geolocation request is granted at once when either location permission is
            // held; otherwise the origin and callback are kept and permission is asked with the
            // same request code as onCreate, so the answer arrives in onRequestPermissionsResult.
            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                super.onGeolocationPermissionsShowPrompt(origin, callback)

                if (PermissionUtil.checkPermission(this@GamePlayerActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                    || PermissionUtil.checkPermission(this@GamePlayerActivity, Manifest.permission.ACCESS_COARSE_LOCATION)
                ) {
                    // The arguments grant the origin access and ask WebView to retain that
                    // decision.
                    callback?.invoke(origin, true, true)
                } else {
                    // Save the data away, request the permissions we need
                    // And wait to handle them in our request callback...
                    mGeoRequestOrigin = origin
                    mGeoCallback = callback
                    ActivityCompat.requestPermissions(
                        this@GamePlayerActivity,
                        arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION),
                        LOCATION_PERMISSION_REQUEST_CODE
                    )
                }
            }
        })
        webview?.setWebViewClient(AllianceWebViewClient(true))

        val settings: WebSettings? = webview?.getSettings()
        settings?.setLoadsImagesAutomatically(true)
        settings?.setAllowFileAccess(true)
        settings?.setJavaScriptEnabled(true)
        settings?.setJavaScriptCanOpenWindowsAutomatically(true)
        settings?.setGeolocationEnabled(true)

        settings?.setDatabaseEnabled(true)
        settings?.setAppCacheEnabled(true)
        settings?.setDomStorageEnabled(true)
        settings?.setAllowContentAccess(true)

        settings?.setAllowUniversalAccessFromFileURLs(false)
        settings?.setAllowFileAccessFromFileURLs(false)

        settings?.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)

        // The URL is resolved and loaded only after all settings above are applied, so the first
        // page load already runs with them.
        loadSecondScreenUrl()

        refreshLayout?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            webview?.reload()
            // The spinner is cleared on the next pass of the message loop after the reload starts,
            // not when the page finishes loading.
            webview?.post(Runnable { refreshLayout?.setRefreshing(false) })
        })
    }

    private fun loadSecondScreenUrl() {
        // The app-store release's game_player component names a lookup key, that key selects a
        // component of the current persona, and that component's webLink becomes the page URL.
        AppPersonaProvider.getCurrentPersona { _ ->
            // Resolve the lookup
            var lookupKey: String? = null
            val gamePlayerComponent = AppPersonaProvider.appStoreRelease.component("game_player")
            if (gamePlayerComponent != null) {
                lookupKey =
                    gamePlayerComponent.getStringConfigurationOrNull("second_screen_lookup_key")
            }

            if (lookupKey != null) {
                val component = AppPersonaProvider.currentPersona.component(lookupKey)
                if (component != null) {
                    mDetailComponent = component
                    val secondScreenUrl: String? = component.webLink
                    // If the component has no webLink, mInitialUrl keeps any value it already had.
                    if (secondScreenUrl != null) {
                        mInitialUrl = secondScreenUrl
                    }
                }
            }

            val urlString: String? = mInitialUrl
            if (urlString != null) {
                var gameData: GamePlayerGameData? = GamePlayerViewModel.game?.gameData
                if (gameData == null) {
                    // A default GamePlayerGameData is used when no game is cached, so the map
                    // always has a gamedata entry for the URL's parameters.
                    gameData = GamePlayerGameData()
                }
                val dataMap: MutableMap<String, Any?> = mutableMapOf(
                    "user" to UserProvider.getUser(),
                    "gamedata" to gameData
                )
                // The URL's parameters are resolved against the two map keys, user and gamedata,
                // before the page is loaded.
                val parsedUrlString = ReflectionUtil.resolveParametersInString(urlString, dataMap)
                Timber.i("Loading Second Screen Url: $parsedUrlString")
                webview?.loadUrl(parsedUrlString)
            }
        }
    }

    /**
     * Used in landscape: the window fullscreen flag hides the status bar, the decor flag hides the
     * navigation bar, and the action bar is hidden if there is one.
     */
    private fun hideSystemUI() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        supportActionBar?.hide()
    }

    /**
     * Reverses each of the three steps in hideSystemUI for portrait.
     */
    private fun showSystemUI() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE)
        supportActionBar?.show()
    }

    /**
     * Playback pauses, the SDK gets its pause call, and network listening stops, so the cell-data
     * check never runs while the activity is in the background.
     */
    override fun onPause() {
        super.onPause()
        GamePlayerProvider.instance().controller().pause()
        GamePlayerProvider.instance().controller().sdk()?.onPause()
        FRConnectivityManager.unregisterListener(this)
    }

    override fun onResume() {
        super.onResume()
        // Mirrors onPause; the listener is only added for cell-data-only games, and when the game
        // is still loading, reloadGame registers it once the game arrives.
        GamePlayerProvider.instance().controller().sdk()?.onResume()
        GamePlayerProvider.instance().controller().resume()
        if (GamePlayerViewModel.game?.gameData?.cellDataOnly == 1) {
            FRConnectivityManager.registerListener(this)
        }
    }

    override fun onDestroy() {
        // Player teardown happens before super.onDestroy, with the SDK told of the destroy before
        // playback is stopped and the SDK closed.
        GamePlayerProvider.instance().controller().sdk()?.onDestroy()
        GamePlayerProvider.instance().controller().stop()
        GamePlayerProvider.instance().controller().sdk()?.close()
        super.onDestroy()
    }

    override fun onVideoEvent(event: JalvilixGlobals.VideoEvent?, args: Bundle?): Boolean {
        // Both event callbacks return false without acting on the event.
        return false
    }

    override fun onDataEvent(event: JalvilixGlobals.DataEvent?, callID: String?, args: Bundle?): Boolean {
        return false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Both the launch request and the web view's geolocation request arrive here under the
        // same code, so a grant from either one runs loadGameAndViewIfNeeded.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Android delivers empty result arrays when the permission request was interrupted.
            if (grantResults.isEmpty()) {
                finish()
            }

            var allowed = false
            // A single granted permission in the results is enough to continue, whether it is the
            // coarse one or the fine one.
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    allowed = true
                    break
                }
            }

            if (allowed) {
                loadGameAndViewIfNeeded()
            } else {
                // You can not proceed with out the permission
                Toast.makeText(this, ResourceProvider.getString(R.string.live_game_location), Toast.LENGTH_LONG).show()
                finish()
                return
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Asks the superfan SDK whether its banner should show and toggles the top bar to match.
     */
    private fun checkSuperStadiumDisplay() {
        if (!mShouldCheckSuperfanBanner) {
            return
        }

        val superfan = ProviderManager.getSdkProvider("superstadium") as? ISuperfan
        // The answer is posted to topLayout so the visibility change runs on the UI thread; with
        // no top layout nothing is posted.
        superfan?.shouldShowBanner { showBanner: Boolean ->
            topLayout?.post {
                if (showBanner) {
                    topLayout?.visibility = View.VISIBLE
                } else {
                    topLayout?.visibility = View.GONE
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back closes the activity directly instead of going through the default back handling.
        finish()
    }

    /**
     * These hold a pending web view geolocation request while the location permission prompt is
     * shown.
     */
    private var mGeoCallback: GeolocationPermissions.Callback? = null
    private var mGeoRequestOrigin: String? = null
    /**
     * Set by checkGameState, and read by checkSuperStadiumDisplay to skip the SDK when no superfan
     * provider or game key was available.
     */
    private var mShouldCheckSuperfanBanner: Boolean = false
    /**
     * One request code serves both permission requests, so onRequestPermissionsResult cannot tell
     * them apart.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 69
}
