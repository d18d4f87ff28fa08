/*
 * Hosts the Ticketmaster Presence SDK on a screen with a toolbar. The SDK starts right away if the
 * provider reports it initialized; otherwise it starts from the provider's reconfigure callback.
 * SDK login callbacks push the access token into the app store, update the provider's user and
 * notify the SSO listener. Logout callbacks clear the provider's user, then either close the
 * screen or return to the event list. The logout menu item appears when the store or the SDK
 * reports a login, and an auth-state subscription held from onCreate to onDestroy rebuilds it.
 * Leaving the screen stops the SDK and, when this is the task root, opens the current persona's
 * initial deep link.
 */
package com.vallavel.alliance.sdks.ticketmaster.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import com.vallavel.alliance.data.AppPersonaProvider
import com.vallavel.alliance.data.models.configuration.Component
import com.vallavel.alliance.sdks.ticketmaster.R
import com.vallavel.alliance.sdks.ticketmaster.providers.TicketmasterProvider
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.extensions.dispatchMainThread
import com.vallavel.alliance.sys.providers.ComponentProvider
import com.vallavel.alliance.sys.providers.ProviderManager
import com.vallavel.alliance.sys.redux.state.AuthState
import com.vallavel.alliance.sys.redux.state.updateUserToken
import com.vallavel.alliance.sys.util.android.PackageUtils
import com.ticketmaster.presencesdk.PresenceSDK
import com.ticketmaster.presencesdk.login.PresenceSimpleLoginListener
import com.ticketmaster.presencesdk.login.TMLoginApi
import com.ticketmaster.presencesdk.login.UserInfoManager
import org.rekotlin.BlockSubscriber
import timber.log.Timber

class TicketmasterHostActivity : AppCompatActivity() {

    lateinit var mToolbar: Toolbar
    var mConfigComponent: Component? = null
    /**
     * Looked up once under the key "psdk" and cast to a nullable type, so every later use goes
     * through safe calls and a missing provider turns them into no-ops.
     */
    private var mTicketmasterProvider = ProviderManager.getSdkProvider("psdk")
        as TicketmasterProvider?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticketmaster)

        // Retrieve a reference to the Toolbar.
        mToolbar = findViewById(R.id.tm_toolbar)
        //Set the window to use this toolbar
        setSupportActionBar(mToolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val extras = intent.extras
        extras?.keySet()?.forEach { key ->
            Timber.i("Extra: $key - ${extras[key]}")
        }

        // Must run after setSupportActionBar, because the branding colour is applied to
        // supportActionBar, which is null until then.
        loadComponent()
        // skipRepeats makes authSubscriber fire only when the selected authState differs from the
        // previous one, so unrelated store updates do not rebuild the menu.
        CoreModule.mainStore.subscribe(authSubscriber) { subscription ->
            subscription.select { it.authState }.skipRepeats()
        }

        if (ProviderManager.getSdkProvider("psdk") == null)
            finish()

        if(mTicketmasterProvider?.isSdkInitDone() == true) {
            launchPresenceSDK()
        } else {
            // The listener is registered before configurePSDK so that the completion callback has
            // a target to call.
            mTicketmasterProvider?.configListener = mConfigListener
            mTicketmasterProvider?.configurePSDK()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        handleBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        handleBackPressed()
    }

    /**
     * Shared by the toolbar up arrow and the back key; it always stops the SDK and finishes.
     */
    private fun handleBackPressed() {
        PresenceSDK.getPresenceSDK(this).stop()
        // Only when nothing lies beneath this activity in its task is the current persona's
        // initial deep link launched before finishing.
        if (isTaskRoot) {
            AppPersonaProvider.getCurrentPersona {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(AppPersonaProvider.currentPersona.initialDeepLink))
                PackageUtils.safeLaunchIntent(this, intent, false)
            }
        }
        finish()
    }

    /**
     * Returning true shows the menu even when nothing was inflated, which leaves an empty menu for
     * logged-out users.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val authState = CoreModule.mainStore.state.authState
        // Place Logout button if they are logged in
        if (authState?.loggedIn == true || PresenceSDK.getPresenceSDK(this).isLoggedIn) {
            menuInflater.inflate(R.menu.menu_logout, menu)
            // Set the logout view's click handler
            menu?.findItem(R.id.menu_logout)?.actionView?.setOnClickListener {
                logoutOfTm()
                finish()
            }
        }
        return true
    }


    private fun logoutOfTm() {
        try {
            // logOut can throw IllegalStateException; it is caught and only logged, so the click
            // handler still reaches finish().
            PresenceSDK.getPresenceSDK(this).logOut()
        } catch (ise: IllegalStateException) {
            Timber.w("TM Logout Failed")
        }
    }

    /**
     * Ticketmaster third party componentized SDK.
     */
    fun launchPresenceSDK() {
        PresenceSDK.getPresenceSDK(applicationContext).start(
            this,
            R.id.presenceSDKView,
            mSimpleLoginListener
        )
    }

    /**
     * Set for delegate TMReconfigureListener of mTicketmasterProvider
     */
    private val mConfigListener = object : TicketmasterProvider.TMReconfigureListener {
        // The success flag is ignored, so the SDK is started whether or not configuration
        // succeeded.
        override fun onConfig(success: Boolean) {
            launchPresenceSDK()
        }
    }

    private val mSimpleLoginListener = object : PresenceSimpleLoginListener() {
        override fun onLoginSuccessful(backendName: TMLoginApi.BackendName, accessToken: String) {
            super.onLoginSuccessful(backendName, accessToken)
            Timber.i("TM Login Successful for backend $backendName")
            // Putting the token into the store can change authState, which then reaches
            // authSubscriber and rebuilds the menu.
            CoreModule.mainStore.dispatchMainThread(updateUserToken(accessToken))
            // Check for any SSO parameters that may be present
            if (checkForSSOParams(intent.extras ?: bundleOf())) {
                finish()
            } else {
                // Rebuild the toolbar menu
                invalidateOptionsMenu()
            }
        }

        override fun onMemberUpdated(
            backendName: TMLoginApi.BackendName,
            member: UserInfoManager.MemberInfo
        ) {
            super.onMemberUpdated(backendName, member)
            // Posted to the main looper so that the provider and the SSO listener run on the main
            // thread, whatever thread the SDK calls from.
            Handler(Looper.getMainLooper()).post {
                // Set our values as soon as member updated
                mTicketmasterProvider?.loginUser(member)
                ProviderManager.ssoListener?.onLogin()
            }
        }

        override fun onLogoutSuccessful(backendName: TMLoginApi.BackendName) {
            super.onLogoutSuccessful(backendName)
            // If the SDK is still logged in after this backend's logout, the user is sent to the
            // event list instead of closing the screen.
            if (!PresenceSDK.getPresenceSDK(this@TicketmasterHostActivity).isLoggedIn) {
                mTicketmasterProvider?.logoutUser()
                finish()
            } else {
                TMLoginApi.getInstance(this@TicketmasterHostActivity).proceedToEventList()
            }
        }

        override fun onLogoutAllSuccessful() {
            super.onLogoutAllSuccessful()
            invalidateOptionsMenu()
            mTicketmasterProvider?.logoutUser()
            // Stopping the SDK is posted so it runs after this callback has returned.
            Handler(Looper.getMainLooper()).post {
                PresenceSDK.getPresenceSDK(this@TicketmasterHostActivity).stop()
            }
        }
    }

    private fun loadComponent() {
        // If the component or its "branding_color" entry is missing, the toolbar keeps its default
        // background.
        ComponentProvider.component("ticketmaster_config")?.let { config ->
            mConfigComponent = config

            // Set Toolbar color
            config.getColorConfiguration("branding_color")?.let { color ->
                val barBackgroundColor = color.toInt()
                supportActionBar?.setBackgroundDrawable(ColorDrawable(barBackgroundColor))
            }
        }
    }

    /**
     * Check for SSO parameters in the intent extras.
     */
    private fun checkForSSOParams(extras: Bundle): Boolean {
        // Returns true only when the "sso" key exists and destination_url is non-null; for
        // example, "sso" without destination_url gives false.
        var wasSSO = false
        if (extras.containsKey("sso")) {
            // If the destination is present, then go there!
            extras.getString("destination_url")?.let {
                PackageUtils.safeLaunchUrl(
                    this,
                    it,
                    false
                )
                wasSSO = true
            }
        }
        return wasSSO
    }

    /**
     * Null auth states are ignored, so only a real state rebuilds the menu.
     */
    private val authSubscriber = BlockSubscriber<AuthState?> { state ->
        state ?: return@BlockSubscriber
        // Rebuild the toolbar menu
        invalidateOptionsMenu()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unsubscribe from StateStore
        CoreModule.mainStore.unsubscribe(authSubscriber)
    }
}
