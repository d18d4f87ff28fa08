/*
 * Wraps the Ticketmaster Presence SDK as a launchable, deep-linkable provider that keeps the app's
 * user state in step with the SDK session. Constructing the provider reads the configuration
 * component, registers a one-shot config listener and then applies the config on the main thread.
 * On success it marks init done, logs in any existing session by pushing member info and an access
 * token into ProviderHelper and the main store, and attaches a process lifecycle observer that
 * refreshes the token on each resume. Deep links set the login button option and the origin
 * marker, then open the host activity.
 */
package com.vallavel.alliance.sdks.ticketmaster.providers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.vallavel.alliance.data.AppPersonaProvider
import com.vallavel.alliance.sdks.ticketmaster.R
import com.vallavel.alliance.sdks.ticketmaster.ui.TicketmasterHostActivity
import com.vallavel.alliance.sdks.ticketmaster.ui.debug.PSDKDebugActivity
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.extensions.dispatchMainThread
import com.vallavel.alliance.sys.providers.ColorProvider
import com.vallavel.alliance.sys.providers.ComponentProvider
import com.vallavel.alliance.sys.providers.ProviderManager
import com.vallavel.alliance.sys.providers.ResourceProvider
import com.vallavel.alliance.sys.providers.SSOProvider
import com.vallavel.alliance.sys.providers.UriProvider
import com.vallavel.alliance.sys.providers.interfaces.DeepLinkable
import com.vallavel.alliance.sys.providers.interfaces.IDebugLauncher
import com.vallavel.alliance.sys.providers.interfaces.LaunchableSdkProvider
import com.vallavel.alliance.sys.providers.interfaces.SSOAuthProvider
import com.vallavel.alliance.sys.redux.state.loginWithTicketing
import com.vallavel.alliance.sys.redux.state.logoutFromTicketing
import com.vallavel.alliance.sys.redux.state.updateUserInfo
import com.vallavel.alliance.sys.redux.state.updateUserToken
import com.vallavel.alliance.sys.user.UserInfo
import com.vallavel.alliance.sys.util.ProviderHelper
import com.ticketmaster.presencesdk.PresenceSDK
import com.ticketmaster.presencesdk.login.PresenceSdkConfigListener
import com.ticketmaster.presencesdk.login.PresenceSimpleLoginListener
import com.ticketmaster.presencesdk.login.TMLoginApi
import com.ticketmaster.presencesdk.login.TMLoginApi.BackendName
import com.ticketmaster.presencesdk.login.UserInfoManager
import com.ticketmaster.presencesdk.util.PresenceSdkTheme
import kotlin.jvm.JvmStatic
import timber.log.Timber

/**
 * Owns the shared SDK state for the app: init flags, the origin marker passed on login, the SSO
 * adapter and the lifecycle observer, all keyed to the application context.
 */
class TicketmasterProvider(context: Context) : LaunchableSdkProvider, DeepLinkable,

    IDebugLauncher {

        /**
         * Static entry points meant to be called in order: init builds and registers the provider,
         * and onPostInit later retries the session login once configuration has succeeded.
         */
        companion object {
            private const val PROVIDER_KEY = "psdk"

            @JvmStatic
            fun init(context: Context) {
                val sdkProvider = TicketmasterProvider(context)
                ProviderManager.addSdkProvider(PROVIDER_KEY, sdkProvider)
                // mIsSSOProvider is already settled here because the constructor's configurePSDK
                // call sets it from the AUTH_PROVIDER resource.
                if (sdkProvider.mIsSSOProvider) {
                    SSOProvider.ssoAuthProvider = sdkProvider.mSSOProvider
                }
                // The same instance serves the manage-tickets link, while the checker link goes to
                // a separate handler.
                ProviderManager.registerDeepLinkable("ticketmaster_manage_tickets", sdkProvider)
                ProviderManager.registerDeepLinkable("ticketmaster_checker", TicketmasterCheckerDeepLinkable())
            }

            @JvmStatic
            fun onPostInit(context: Context) {
                // The safe cast yields null when nothing is registered under the key or it is
                // another type, so the login is skipped.
                val sdkProvider = ProviderManager.getSdkProvider(PROVIDER_KEY) as? TicketmasterProvider
                // Login runs only after a successful config callback; if config failed or has not
                // finished, the success callback performs the login itself.
                if (sdkProvider?.isSdkInitDone() == true) {
                    sdkProvider.loginPresenceSDK(context)
                }
            }
        }

        /**
         * Set by handleDeepLink and forwarded in loginWithTicketing, so a login records the origin
         * of the most recent deep link, or null if none came.
         */
        private var cameFrom: String? = null
        internal val mContext = context.applicationContext
        /**
         * Notified at most once per configuration attempt, because both callbacks clear it after
         * calling it.
         */
        var configListener: TMReconfigureListener? = null

        internal var isInitDone = false
        private var isListenerAttached = false

        /**
         * Declared above the init block so its initializer runs first; configurePSDK's assignment
         * then stands instead of being reset to false.
         */
        private var mIsSSOProvider = false

        interface TMReconfigureListener {
            fun onConfig(success: Boolean)
        }

        init {
            configurePSDK()
        }

        fun configurePSDK() {
            // The match ignores case, so "Ticketmaster" or "TICKETMASTER" also makes this the SSO
            // provider.
            val authProvider = ResourceProvider.getString(R.string.AUTH_PROVIDER)
            if (authProvider.equals("ticketmaster", true)) {
                mIsSSOProvider = true
            }

            // The release value is not used. If the ticketmaster_config component is absent, no
            // listener is registered, the SDK is never configured and isInitDone stays false.
            AppPersonaProvider.getAppStoreRelease { appStoreRelease ->
                ComponentProvider.component("ticketmaster_config")?.let { tmComponent ->
                    var consumerKey = tmComponent.getStringConfiguration("consumer_key")
                    // A null component value falls back to the bundled resource string;
                    // display_name below follows the same rule.
                    if (consumerKey == null) {
                        consumerKey = ResourceProvider.getString(R.string.TICKETMASTER_CONSUMER_KEY)
                    }

                    var serviceTeam = tmComponent.getStringConfiguration("display_name")
                    if (serviceTeam == null) {
                        serviceTeam = ResourceProvider.getString(R.string.TICKETMASTER_DISPLAY_NAME)
                    }

                    // One resolved color fills all three branding slots in initPresenceSDK.
                    val brandingColor = ColorProvider.getColorForComponent(mContext, tmComponent, "branding_color")

                    // The listener is registered before initPresenceSDK sets the config, so the
                    // outcome of that configuration has a listener waiting for it.
                    PresenceSDK.getPresenceSDK(mContext)
                        .registerConfigListener(object : PresenceSdkConfigListener {
                            override fun onPresenceSdkConfigSuccessful() {
                                Timber.v("Ticketmaster PSDK config successful")
                                // The flag is set before the session login and the observer
                                // registration, so isSdkInitDone already reports true while they
                                // run.
                                isInitDone = true
                                configListener?.onConfig(true)
                                configListener = null
                                loginPresenceSDK(mContext)
                                registerLifecycleListener()
                            }

                            override fun onPresenceSdkConfigFailed(error: String?) {
                                Timber.v("Ticketmaster PSDK config failed")
                                // A failed config leaves the SDK unlogged and attaches no resume
                                // observer.
                                isInitDone = false
                                configListener?.onConfig(false)
                                configListener = null
                            }
                        })
                    initPresenceSDK(consumerKey, serviceTeam, brandingColor)
                }
            }
        }

        /**
         * The SDK calls run in a block posted to the main looper; a null consumer key skips
         * config, branding and theme together.
         */
        private fun initPresenceSDK(consumerKey: String?, serviceTeam: String, brandingColor: Int) {
            try {
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    consumerKey?.let {
                        PresenceSDK.getPresenceSDK(mContext).setConfig(it, serviceTeam, true)
                        PresenceSDK.getPresenceSDK(mContext).setBrandingColors(brandingColor, brandingColor, brandingColor)
                        PresenceSDK.getPresenceSDK(mContext).setTheme(PresenceSdkTheme.LIGHT)
                    }
                }
            } catch (exception: IllegalStateException) {
                Timber.w("Ticketmaster failed to init")
            }
        }

        /**
         * A null context does nothing. FLAG_ACTIVITY_NEW_TASK lets the application context start
         * the activity, and any args travel as intent extras.
         */
        override fun launch(c: Context?, args: Bundle?) {
            c?.let {
                val intent = Intent(c, TicketmasterHostActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                args?.let { intent.putExtras(args) }
                c.startActivity(intent)
            }
        }

        override fun loadDebugScreen(context: Context?) {
            context?.let { context.startActivity(Intent(context, PSDKDebugActivity::class.java)) }
        }

        /**
         * The team backend is checked before the host backend, so a session on both reports the
         * Archtics member. A token update is requested only when member info comes back non-null.
         */
        internal fun loginPresenceSDK(appContext: Context) {
            if (PresenceSDK.getPresenceSDK(appContext).isLoggedIntoTeam) {
                PresenceSDK.getPresenceSDK(appContext).getMemberInfo(TMLoginApi.BackendName.ARCHTICS) { memberInfo, _ ->
                    notifyManagersWithMemberInfo(memberInfo)
                    memberInfo?.let { updateAccessToken(appContext, TMLoginApi.BackendName.ARCHTICS) }
                }
            } else if (PresenceSDK.getPresenceSDK(appContext).isLoggedIntoHost) {
                PresenceSDK.getPresenceSDK(appContext).getMemberInfo(TMLoginApi.BackendName.HOST) { memberInfo, _ ->
                    notifyManagersWithMemberInfo(memberInfo)
                    memberInfo?.let { updateAccessToken(appContext, TMLoginApi.BackendName.HOST) }
                }
            }
        }

        /**
         * Pushes the profile through notifyManagersWithMemberInfo, then dispatches a ticketing
         * login carrying the derived id and cameFrom; a null member skips both.
         */
        fun loginUser(memberInfo: UserInfoManager.MemberInfo?) {
            Timber.i("LoginUser")
            notifyManagersWithMemberInfo(memberInfo)
            memberInfo?.let {
                val ticketingId = deriveTicketingIdFromMemberId(it.memberId)
                CoreModule.mainStore.dispatchMainThread(loginWithTicketing(
                    ticketingId,
                    it.firstName,
                    it.lastName,
                    it.email,
                    cameFrom
                ))
            }
        }

        /**
         * Clears ProviderHelper first, then tells any SSO listener, then resets store state.
         */
        fun logoutUser() {
            Timber.i("LogoutUser")
            ProviderHelper.ticketingLogout()
            ProviderManager.getSSOListener()?.onLogout()
            CoreModule.mainStore.dispatchMainThread(logoutFromTicketing())
        }

        /**
         * The store receives only name and email; the derived ticketing id goes to ProviderHelper
         * alone.
         */
        fun notifyManagersWithMemberInfo(memberInfo: UserInfoManager.MemberInfo?) {
            memberInfo?.let {
                val ticketingId = deriveTicketingIdFromMemberId(it.memberId)
                ProviderHelper.ticketingLoginWithCredentials(ticketingId, it.firstName, it.lastName, it.email)
                CoreModule.mainStore.dispatchMainThread(
                    updateUserInfo(
                        UserInfo(
                            it.firstName,
                            it.lastName,
                            it.email
                        )
                    )
                )
            }
        }

        fun isSdkInitDone() = isInitDone

        /**
         * Both the initial login and a token refresh dispatch the received token, which may be
         * null, into the store.
         */
        fun updateAccessToken(context: Context, backendName: BackendName) {
            Timber.v("updating TM Access Token")
            PresenceSDK.getAccessToken(context.applicationContext, backendName, object : PresenceSimpleLoginListener() {
                override fun onLoginSuccessful(
                    backend: TMLoginApi.BackendName?,
                    token: String?
                ) {
                    super.onLoginSuccessful(backend, token)
                    Timber.v("TM Access Token Updated")
                    CoreModule.mainStore.dispatchMainThread(updateUserToken(token))
                }

                override fun onTokenRefreshed(backend: TMLoginApi.BackendName?, newAccessToken: String?) {
                    super.onTokenRefreshed(backend, newAccessToken)
                    Timber.v("TM Access Token Updated")
                    CoreModule.mainStore.dispatchMainThread(updateUserToken(newAccessToken))
                }
            }, false)
        }

        /*
         * A member id made of three dot-separated parts yields its middle part;
         * any other member id is returned unchanged.
         */
        private fun deriveTicketingIdFromMemberId(memberId: String): String {
            memberId
                .split(".")
                .let {
                    // The return inside let leaves the whole function. For example "x.42.y" splits
                    // into three parts and returns "42", while "42" or "a.b.c.d" comes back whole.
                    if (it.size == 3) {
                        return it[1]
                    }
                }

            return memberId
        }

        /**
         * Installed as the app's SSO provider only when AUTH_PROVIDER names ticketmaster; the
         * wiring is in init.
         */
        private val mSSOProvider = object : SSOAuthProvider {
            override var ssoEnabled: Boolean = true

            override fun launchLogin(context: Context?, args: Bundle?) {
                // A login starts only when args carry force_initial_deeplink; that string is
                // parsed into a VIEW intent that carries all args, and without it the call does
                // nothing.
                args?.let {
                    args.getString("force_initial_deeplink")?.let {
                        val intent = Intent(Intent.ACTION_VIEW, UriProvider.parseUri(it)).apply {
                            putExtras(args)
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        context?.startActivity(intent)
                    }
                }
            }

            override fun isLoggedIn(): Boolean =
                PresenceSDK.getPresenceSDK(mContext).isLoggedIn
        }

        override fun handleDeepLink(context: Context?, deepLink: Uri, args: Bundle) {
            // Only the exact string "true" shows the create-account option; a missing or different
            // value shows forgot-password.
            when (args.getString("show_create_account_link")) {
                "true" -> PresenceSDK.getPresenceSDK(mContext)
                    .setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.CREATE_ACCOUNT)
                else -> PresenceSDK.getPresenceSDK(mContext)
                    .setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.FORGOT_PASSWORD)
            }

            // Stored before launch so a login finished from the host activity reports this origin.
            cameFrom = args.getString("came_from")

            launch(context, args)
        }

        override fun getVersionInformation(): Pair<String, String> = Pair(
            first = "Presence SDK",
            second = PresenceSDK.getPresenceSDK(mContext).versionNumber
        )

        /**
         * Checks the host backend before the team backend, the reverse of loginPresenceSDK. Any
         * exception from the refresh is logged and dropped so that resume goes on.
         */
        private var mLifecycleObserver = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResumed() {
                Timber.v("Application onResumed()")
                try {
                    if (PresenceSDK.getPresenceSDK(mContext).isLoggedIntoHost) {
                        updateAccessToken(mContext, BackendName.HOST)
                    } else if (PresenceSDK.getPresenceSDK(mContext).isLoggedIntoTeam) {
                        updateAccessToken(mContext, BackendName.ARCHTICS)
                    }
                } catch (e: Exception) {
                    Timber.v("Failed to update access token")
                }
            }
        }

        /**
         * addObserver on the process lifecycle has to run on the main thread, hence the post. The
         * guard keeps repeated config successes from attaching the observer twice.
         */
        internal fun registerLifecycleListener() {
            if (!isListenerAttached) {
                android.os.Handler(android.os.Looper.getMainLooper()).post {
                    Timber.v("TM Attaching Lifecycle Listener")
                    ProcessLifecycleOwner.get().lifecycle.addObserver(mLifecycleObserver)
                    isListenerAttached = true
                }
            }
        }
    }
