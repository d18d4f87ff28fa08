/*
 * Builds the Jalvilix player configuration from the current game's jalvilixInit JSON in
 * GamePlayerViewModel, then enables analytics, ad and playback plugins using values from the view
 * model, resources, preferences and user data. configure is the entry point. It parses the JSON,
 * creates the shared instance and turns off the heartbeat plugin. It then sets up Nielsen, Adobe,
 * Comscore, Conviva and the external display blocker in that order, and finally turns off metadata
 * fetching. Every method except configureExternalDisplayBlocker reaches config through a null-safe
 * call, so it has effect only after configure has stored an instance; configure never calls
 * configureDFP.
 */
package com.vallavel.alliance.sdks.gameplayer.providers

import android.app.Application
import android.content.Context
import com.vallavel.alliance.sdks.gameplayer.R
import com.vallavel.alliance.sdks.gameplayer.data.GamePlayerViewModel
import com.vallavel.alliance.sdks.gameplayer.util.GamePlayerUtils
import com.vallavel.alliance.sys.providers.ComponentProvider
import com.vallavel.alliance.sys.providers.ResourceProvider
import com.vallavel.alliance.sys.user.UserProvider
import com.vallavel.alliance.sys.util.DeviceUtil
import com.vallavel.alliance.sys.util.PreferenceUtil
import com.vallavel.alliance.sys.util.android.PackageUtils
import com.jalvilix.androidsdk.integration.JalvilixConfig
import com.callerix.dm.rn.android.modules.external.ExternalDisplayBlockerActivityLifecycleListener
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class GamePlayerConfig {
    /**
     * Holds the instance returned by getInstance right after createNew, and stays null until
     * configure parses a non-empty init string.
     */
    private var config: JalvilixConfig? = null
    /**
     * Created on first use and then reused, so every later call unregisters and re-registers this
     * same listener object.
     */
    private var externalDisplayBlockerCallbacks: ExternalDisplayBlockerActivityLifecycleListener? =
        null

    /**
     * Read once when the object is built, and shared as the app name by the DFP, Comscore, Conviva
     * and Nielsen setup.
     */
    private val mAppName = ResourceProvider.getString("ALLIANCE_APP_DECK_NAME")

    fun configure(context: Context) {
        val jalvilixInitString = GamePlayerViewModel.game?.jalvilixInit ?: "{}"
        try {
            val initString = GamePlayerViewModel.game?.jalvilixInit
            // Configuration runs only for a non-empty jalvilixInit. Otherwise config stays null and
            // every configure* and setUserInfo call below does nothing, so the "{}" fallback is
            // never parsed.
            if (initString?.isNotEmpty() == true) {
                val json = JSONObject(jalvilixInitString)

                // createNew has to run before getInstance, and both must finish before the plugin
                // calls below, because each of those calls reads the config field.
                JalvilixConfig.createNew(context, "", "", json)
                config = JalvilixConfig.getInstance()

                config?.heartbeat?.setPluginEnabled(false)

                configureNielsen(context)
                configureAdobe()
                configureComscore(context)
                configureConviva(context)
                configureExternalDisplayBlocker(context)

                config?.video?.isMetadataFetchEnabled = false

            }
        } catch (jse: JSONException) {
            // Any JSONException raised inside the block skips all remaining steps, including one
            // from the JSON puts in configureAdobe or configureConviva. A parse failure leaves
            // config unchanged.
            Timber.w("There was an error with configuration JSON parsing")
            jse.printStackTrace()
        }
    }

    /**
     * Unregistering before registering stops the same listener from being registered twice when
     * this runs again. If applicationContext is not an Application, both calls are skipped.
     */
    fun configureExternalDisplayBlocker(context: Context) {
        if (externalDisplayBlockerCallbacks == null) {
            externalDisplayBlockerCallbacks = ExternalDisplayBlockerActivityLifecycleListener(context)
        }
        (context.applicationContext as? Application)?.unregisterActivityLifecycleCallbacks(externalDisplayBlockerCallbacks)
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(externalDisplayBlockerCallbacks)
    }

    fun configureDFP(context: Context) {
        config?.dfp?.apply {
            setPluginEnabled(true)
            initialize()

            setDFPClientParam(JalvilixConfig.DFPClientParam.adTagUrl, "")
            setParam("server_url", "https://pubads.g.doubleclick.net")

            val userLocation = GamePlayerViewModel.userLocation

            val lat = userLocation?.latitude ?: 0.0
            // With no user location, both coordinates fall back to 0.0, so ad_lt and ad_lg are
            // sent as "0.0".
            val lng = (userLocation?.longitude ?: 0.0).toDouble()
            val adId = UserProvider.getAdId()
            val networkName = GamePlayerViewModel.game?.gameData?.networkName.orEmpty()
            val dma = GamePlayerViewModel.game?.gameData?.dma
            val video = "/nfln"
            val platform = "/ClubApp/android_phone"
            val name = "android.${context.packageName}"

            // Values are nullable: ad_dma is null when the game data has no dma, and such nulls
            // reach setKeyValues unchanged.
            val adKeyMap = mapOf<String, String?>(
                "ad_club" to "",
                "ad_advertising_id" to adId.orEmpty(),
                "ad_platform" to platform,
                "ad_video" to video,
                "ad_host_network" to networkName,
                "ad_lt" to "$lat",
                "ad_lg" to "$lng",
                "ad_Mkt_Id" to context.packageName,
                "ad_Mkt_name" to name,
                "ad_user_agent" to DeviceUtil.getDeviceString(),
                "ad_dma" to dma,
                "ad_NFL_app" to mAppName
            )

            // Each key is looked up again in the map, and mapOf keeps insertion order, so
            // key-values are set in the order listed above.
            adKeyMap.keys.forEach {
                setKeyValues(it, adKeyMap[it])
            }

        }
    }

    fun configureAdobe() {
        config?.adobeExperienceConfig?.apply {
            setPluginEnabled(true)

            // The debug level is raised to 2 only when the preference is true; otherwise this
            // method leaves it untouched.
            if (PreferenceUtil.getBoolean("preference_gameplayer_enable_debug_logs")) {
                debugLevel = 2
            }

            setParam(JalvilixConfig.AdobeExperienceParams.adobeAppId.toString(), ResourceProvider.getString(R.string.ADOBE_LAUNCH_CODE))


            // Writes happen only if the default values already contain a "video" object. With
            // org.json, putting a null title or id removes that key instead of storing null.
            mDefaultValues?.optJSONObject("video")?.apply {
                put("name", GamePlayerViewModel.game?.gameData?.gameTitle)
                put("id", GamePlayerViewModel.game?.gameData?.gameId)
            }

        }
    }

    fun configureComscore(context: Context) {
        config?.comscore?.apply {
            setPluginEnabled(true)
            setParam(JalvilixConfig.ComscoreParam.appname.toString(), mAppName)
            setParam(JalvilixConfig.ComscoreParam.c2.toString(), "3005386")
            setParam(JalvilixConfig.ComscoreParam.c3.toString(), mAppName)
            setParam(JalvilixConfig.ComscoreParam.c4.toString(), "*null")

        }
    }

    fun configureConviva(activityContext: Context) {
        config?.conviva?.apply {
            setPluginEnabled(true)
            // If the "game_player" component is missing, the gateway URL and customer key keep
            // whatever value they already had.
            ComponentProvider.component("game_player")?.also {
                gatewayUrl = it.getStringConfiguration("conviva_config_gateway_url")
                customerKey = it.getStringConfiguration("conviva_config_customer_key")
            }
            // Replaces the whole mapping object; a null asset name or stream URL is left out,
            // because putting null removes the key.
            mapping = JSONObject().apply {
                put("applicationName", mAppName)
                put("assetName", GamePlayerViewModel.game?.gameData?.convivaAssetName)
                put("streamUrl", GamePlayerViewModel.game?.gameData?.convivaStreamUrl)
            }

            // This context is the Conviva plugin's property, not the method parameter, which is
            // why the parameter is named activityContext.
            context = JSONObject().apply {
                put("identityProvider", "na")
                put("nfl_grant", "nfl:free:free")
                put("optimizedFor", GamePlayerUtils.getFormFactor(activityContext))
                put("reportSuite", ResourceProvider.getString(R.string.ADOBE_TEAM_CODE))
                put("videoPageName", GamePlayerViewModel.game?.gameData?.videoPageName)
                put("videoSiteSection", GamePlayerViewModel.game?.gameData?.videoSiteSection)
            }

        }
    }

    fun configureNielsen(context: Context) {
        config?.nielsenTVR?.apply {
            setPluginEnabled(true)
            setParam(
                JalvilixConfig.NielsenTVRParam.app_id.toString(),
                GamePlayerViewModel.game?.gameData?.nielsenAppId
            )
            setParam(JalvilixConfig.NielsenTVRParam.app_name.toString(), mAppName)
            setParam(
                JalvilixConfig.NielsenTVRParam.app_version.toString(),
                PackageUtils.getVersionName(context)
            )
            setParam(JalvilixConfig.NielsenTVRParam.sf_code.toString(), "dcr")

            // Hands over the view model's current Nielsen mappings as they are at configure time.
            mMappingData = GamePlayerViewModel.nielsenMappings
        }
    }

    /**
     * Does nothing until configure has stored an instance, so user info set before that is
     * dropped.
     */
    fun setUserInfo(key: JalvilixConfig.UserInfo, value: String) {
        config?.userInfo?.run { setUserInfo(key, value) }
    }

}
