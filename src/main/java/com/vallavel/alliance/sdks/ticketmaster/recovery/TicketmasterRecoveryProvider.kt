/*
 * Registers a launchable Presence SDK provider under "psdk", but only when a consumer key string
 * resource is found. Building the provider configures the SDK with the key, a team name, a
 * branding colour and the light theme, and then marks initialization as done. launch opens
 * TicketmasterRecoveryHostActivity, and the version query reports the SDK's own version number.
 */
package com.vallavel.alliance.sdks.ticketmaster.recovery

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.vallavel.alliance.sdks.ticketmaster.R
import com.vallavel.alliance.sdks.ticketmaster.providers.TicketmasterProvider
import com.vallavel.alliance.sys.providers.ResourceProvider
import com.vallavel.alliance.sys.providers.interfaces.LaunchableSdkProvider
import com.vallavel.alliance.sys.recovery.RecoveryProvider
import com.ticketmaster.presencesdk.PresenceSDK
import com.ticketmaster.presencesdk.util.PresenceSdkTheme

class TicketmasterRecoveryProvider(context: Context,
                                   key: String,
                                   serviceTeam: String?
) : LaunchableSdkProvider {
    /**
     * Only the application context is kept, so the provider holds no Activity.
     */
    private val mContext: Context = context.applicationContext
    private var mIsSSOProvider = false

    /**
     * This initializer runs before the init block. configurePSDK then sets the flag to true, and
     * no code here sets it back to false.
     */
    private var isInitDone = false
    var configListener: TicketmasterProvider.TMReconfigureListener? = null

    init {
        configurePSDK(key, serviceTeam)
    }

     /**
      * The defaults read resources by id. A null serviceTeam falls back to "Team".
      */
     fun configurePSDK(
        consumerKey: String = ResourceProvider.getString(R.string.TICKETMASTER_CONSUMER_KEY),
        serviceTeam: String? = ResourceProvider.getString(R.string.TICKETMASTER_DISPLAY_NAME),
    ) {
        PresenceSDK.getPresenceSDK(mContext).setConfig(consumerKey, serviceTeam ?: "Team",true)
        PresenceSDK.getPresenceSDK(mContext).setBrandingColor(Color.parseColor("#4d4d4d"))
        PresenceSDK.getPresenceSDK(mContext).setTheme(PresenceSdkTheme.LIGHT)
        isInitDone = true
    }

    fun isSdkInitDone(): Boolean {
        return isInitDone
    }

    override fun launch(c: Context?, args: Bundle?) {
        // A null context does nothing, and args is ignored.
        c?.let { context: Context ->
            context.startActivity(
                Intent(c, TicketmasterRecoveryHostActivity::class.java)
            )
        }
    }

    override fun getVersionInformation(): Pair<String, String> {
        return Pair("Presence SDK", PresenceSDK.getPresenceSDK(mContext).versionNumber)
    }

    companion object {
        @JvmStatic
        fun init(context: Context) {
            // Looks up resources by name rather than by id. If the key is null, nothing is
            // registered, so the host activity finishes at creation.
            ResourceProvider.getString("TICKETMASTER_CONSUMER_KEY")?.let { key ->
                RecoveryProvider.addSdkProvider(
                    "psdk",
                    "Manage Your Tickets",
                    "tickets_manage",
                    TicketmasterRecoveryProvider(
                        context,
                        key,
                        ResourceProvider.getString("TICKETMASTER_DISPLAY_NAME")
                    )
                )
            }
        }
    }
}
