/*
 * Hosts the Presence SDK ticket screen for the recovery flow. It closes itself at creation when
 * nothing is registered under "psdk", and on every resume makes sure the SDK is configured before
 * starting it in presenceSDKView. Login events push the new access token to the main store and
 * refresh the menu, while back, up and logout stop the SDK and close the screen.
 */
package com.vallavel.alliance.sdks.ticketmaster.recovery

import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.vallavel.alliance.sdks.ticketmaster.R
import com.vallavel.alliance.sdks.ticketmaster.providers.TicketmasterProvider
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.extensions.dispatchMainThread
import com.vallavel.alliance.sys.recovery.RecoveryProvider
import com.vallavel.alliance.sys.redux.state.updateUserToken
import com.ticketmaster.presencesdk.PresenceSDK
import com.ticketmaster.presencesdk.login.PresenceSimpleLoginListener
import com.ticketmaster.presencesdk.login.TMLoginApi
import com.ticketmaster.presencesdk.login.UserInfoManager
import timber.log.Timber

class TicketmasterRecoveryHostActivity : AppCompatActivity() {

    lateinit var mToolbar: Toolbar
    /**
     * Read once at construction. as? yields null when the registered object is not a
     * TicketmasterRecoveryProvider, so every use goes through safe calls.
     */
    private val mTicketmasterProvider = RecoveryProvider.getSdkProvider("psdk") as? TicketmasterRecoveryProvider

    /**
     * Starts the SDK whatever the success flag says.
     */
    private val mConfigListener: TicketmasterProvider.TMReconfigureListener = object : TicketmasterProvider.TMReconfigureListener {
        override fun onConfig(success: Boolean) {
            launchPresenceSDK()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ticketmaster)
        mToolbar = findViewById(R.id.tm_toolbar)
        setSupportActionBar(mToolbar)

        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (!RecoveryProvider.hasSdkProvider("psdk")) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back restarts the SDK view. With a null provider
        // the check is false, the else branch's safe calls do nothing, and the SDK still starts.
        if (mTicketmasterProvider?.isSdkInitDone() == true) {
            launchPresenceSDK()
        } else {
            mTicketmasterProvider?.configListener = mConfigListener
            mTicketmasterProvider?.configurePSDK()
            launchPresenceSDK()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        PresenceSDK.getPresenceSDK(this).stop()
        finish()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        PresenceSDK.getPresenceSDK(this).stop()
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_logout, menu)
        // The click listener is attached only if the inflated item has an action view.
        menu?.findItem(R.id.menu_logout)?.actionView?.setOnClickListener {
            Timber.i("Logout clicked")
            PresenceSDK.getPresenceSDK(applicationContext).logOut()
            PresenceSDK.getPresenceSDK(this).stop()
            finish()
        }

        return true
    }

    fun launchPresenceSDK() {
        // mSimpleLoginListener is a property, so it is set at construction, before onResume can
        // reach this call.
        PresenceSDK.getPresenceSDK(applicationContext).start(this, R.id.presenceSDKView, mSimpleLoginListener)
    }

    private val mSimpleLoginListener: PresenceSimpleLoginListener = object : PresenceSimpleLoginListener() {
        override fun onLoginSuccessful(backendName: TMLoginApi.BackendName, accessToken: String) {
            super.onLoginSuccessful(backendName, accessToken)

            // invalidateOptionsMenu makes the system call onCreateOptionsMenu again.
            CoreModule.mainStore.dispatchMainThread(updateUserToken(accessToken))
            invalidateOptionsMenu()
        }

        override fun onMemberUpdated(backendName: TMLoginApi.BackendName, member: UserInfoManager.MemberInfo) {
            super.onMemberUpdated(backendName, member)
        }

        override fun onLogoutSuccessful(backendName: TMLoginApi.BackendName) {
            super.onLogoutSuccessful(backendName)
            // After one backend logs out, the screen closes if no session is left; otherwise the
            // SDK goes on to its event list.
            if (!PresenceSDK.getPresenceSDK(this@TicketmasterRecoveryHostActivity).isLoggedIn) finish()
            else TMLoginApi.getInstance(this@TicketmasterRecoveryHostActivity).proceedToEventList()
        }

        override fun onLogoutAllSuccessful() {
            super.onLogoutAllSuccessful()
            // Unlike single logout, this stops the SDK but leaves the activity open.
            invalidateOptionsMenu()
            PresenceSDK.getPresenceSDK(this@TicketmasterRecoveryHostActivity).stop()
        }
    }
}
