/*
 * Shows Presence SDK and local user state as preference summaries on a debug screen, and lets a
 * tester refresh or copy them. reloadDynamicPreferences fills the status line and then runs the
 * four loaders. Each "update" row sets its target summary to "Updating..." and reruns only that
 * row's loader. The SDK loaders ask PresenceSDK asynchronously, using the backend chosen by
 * backendName, and write their results from callbacks. The local loaders read UserProvider
 * synchronously. Tapping a token or user row copies whatever text its summary holds at that
 * moment.
 */
package com.vallavel.alliance.sdks.ticketmaster.ui.debug

import android.os.Bundle

import androidx.preference.Preference

import com.vallavel.alliance.sdks.ticketmaster.R
import com.vallavel.alliance.sdks.ticketmaster.providers.TicketmasterProvider
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.providers.ProviderManager
import com.vallavel.alliance.sys.user.UserProvider
import com.vallavel.alliance.sys.util.android.ContextUtils
import com.vallavel.alliance.ui.fragments.base.BaseDebugScreenFragment
import com.ticketmaster.presencesdk.PresenceSDK
import com.ticketmaster.presencesdk.login.PresenceSimpleLoginListener
import com.ticketmaster.presencesdk.login.TMLoginApi
import com.ticketmaster.presencesdk.login.UserInfoManager

import timber.log.Timber

/**
 * A simple preference screen that displays PSDK related info
 */
class PSDKDebugFragment : BaseDebugScreenFragment() {
    /**
     * Looked up by the key "psdk" and cast with as?, so it is null when nothing is registered
     * under that key or the registered provider has another type.
     */
    private var provider = ProviderManager.getSdkProvider("psdk") as? TicketmasterProvider
    /**
     * Nullable, and every use goes through ?.; with no SDK the status reads "Logged In? null. "
     * and backendName falls back to HOST.
     */
    private var psdk: PresenceSDK? = PresenceSDK.getPresenceSDK(CoreModule.appContext)

    override fun getPreferenceXmlResId(): Int {
        return R.xml.presence_debug_screen
    }

    /**
     * Wires four update rows to rerun one loader each and three display rows to copy their own
     * summary; a row missing from the XML is skipped by the ?. call.
     */
    override fun setupClickablePreferences() {
        findPreference<Preference>(PREF_MEMBER_INFO_UPDATE)?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            // Placeholder shown until the loader's result replaces it.
            updatePreferenceSummaryMainThread(findPreference<Preference>(PREF_MEMBER_INFO), "Updating...")
            getMemberInfo()
            // Returning false leaves the click unconsumed, so any default Preference click
            // handling still runs.
            false
        }

        findPreference<Preference>(PREF_ACCESS_TOKEN_UPDATE)?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            updatePreferenceSummaryMainThread(findPreference<Preference>(PREF_ACCESS_TOKEN), "Updating...")
            getAccessToken()
            false
        }

        findPreference<Preference>(PREF_LOCAL_USER_UPDATE)?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            updatePreferenceSummaryMainThread(findPreference<Preference>(PREF_LOCAL_USER), "Updating...")
            getLocalUser()
            false
        }

        findPreference<Preference>(PREF_LOCAL_ACCESS_TOKEN_UPDATE)?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            updatePreferenceSummaryMainThread(findPreference<Preference>(PREF_LOCAL_ACCESS_TOKEN), "Updating...")
            getLocalAccessToken()
            false
        }

        findPreference<Preference>(PREF_ACCESS_TOKEN)?.let { preference ->
            preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                // Copies preference.summary as read at click time, so the clipboard gets the
                // latest token or placeholder text such as "Updating...".
                ContextUtils.copyTextToClipboard(
                    context,
                    "TM Access Token",
                    preference.summary,
                    true
                )
                false
            }
        }

        findPreference<Preference>(PREF_LOCAL_ACCESS_TOKEN)?.let { preference ->
            preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ContextUtils.copyTextToClipboard(
                    context,
                    "Local Access Token",
                    preference.summary,
                    true
                )
                false
            }
        }

        findPreference<Preference>(PREF_LOCAL_USER)?.let { preference ->
            preference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                ContextUtils.copyTextToClipboard(
                    context,
                    "Alliance User",
                    preference.summary,
                    true
                )
                false
            }
        }
    }

    /**
     * Rebuilds the status text first, then refreshes all four value rows.
     */
    override fun reloadDynamicPreferences() {
        findPreference<Preference>(PREF_STATUS)?.let { preference ->
            preference.summary = StringBuilder().apply {
                append("Logged In? ${psdk?.isLoggedIn()}. ")
                if (psdk?.isLoggedIntoTeam() == true) {
                    append("TEAM.")
                } else if (psdk?.isLoggedIntoHost() == true) {
                    append("HOST.")
                }
            }.toString()
        }

        getAccessToken()
        getMemberInfo()
        getLocalUser()
        getLocalAccessToken()
    }

    private fun getAccessToken() {
        Timber.v("getAccessToken()")
        if (psdk?.isLoggedIn() != true) {
            updatePreferenceSummaryMainThread(
                findPreference<Preference>(PREF_ACCESS_TOKEN),
                "User Is Logged Out"
            )
        }
        // The result arrives through the listener; the summary changes only on login success,
        // token refresh or refresh failure, and every other callback keeps the default
        // PresenceSimpleLoginListener behavior.
        PresenceSDK.getAccessToken(
            context,
            backendName,
            object : PresenceSimpleLoginListener() {
                override fun onLoginSuccessful(backendName: TMLoginApi.BackendName?, accessToken: String?) {
                    super.onLoginSuccessful(backendName, accessToken)
                    Timber.v("getAccessToken() - Login Success")

                    updatePreferenceSummaryMainThread(
                        findPreference<Preference>(PREF_ACCESS_TOKEN),
                        accessToken
                    )
                }

                override fun onTokenRefreshed(backendName: TMLoginApi.BackendName?, accessToken: String?) {
                    super.onTokenRefreshed(backendName, accessToken)
                    Timber.v("getAccessToken() - Token Refresh")

                    updatePreferenceSummaryMainThread(
                        findPreference<Preference>(PREF_ACCESS_TOKEN),
                        accessToken
                    )
                }

                // No token is passed to this callback, so a fixed warning replaces the summary.
                override fun onRefreshTokenFailed(backendName: TMLoginApi.BackendName?) {
                    super.onRefreshTokenFailed(backendName)
                    Timber.v("getAccessToken() - Token Refresh Failed")

                    updatePreferenceSummaryMainThread(
                        findPreference<Preference>(PREF_ACCESS_TOKEN),
                        "TOKEN REFRESH FAILED!!!"
                    )
                }
            }
        )
    }

    private fun getMemberInfo() {
        if (psdk?.isLoggedIn() != true) {
            updatePreferenceSummaryMainThread(
                findPreference<Preference>(PREF_MEMBER_INFO),
                "User Is Logged Out"
            )
        }

        // The second callback argument is ignored; a null member info is shown as the text "null".
        psdk?.getMemberInfo(backendName) { memberInfo, _ ->
            updatePreferenceSummaryMainThread(
                findPreference<Preference>(PREF_MEMBER_INFO),
                generateMemberInfoString(memberInfo)
            )
        }
    }

    /**
     * Reads synchronously from UserProvider and shows the user object's toString form.
     */
    private fun getLocalUser() {
        updatePreferenceSummaryMainThread(
            findPreference<Preference>(PREF_LOCAL_USER),
            UserProvider.getUser().toString()
        )
    }

    private fun getLocalAccessToken() {
        updatePreferenceSummaryMainThread(
            findPreference<Preference>(PREF_LOCAL_ACCESS_TOKEN),
            UserProvider.getUserToken()
        )
    }

    /**
     * Joins the id, name and email in that order; a null info yields the literal string "null"
     * rather than a null summary.
     */
    private fun generateMemberInfoString(memberInfo: UserInfoManager.MemberInfo?): String {
        return memberInfo?.let { info ->
            "ID: ${info.memberId}. Name: ${info.name}. Email: ${info.email}"
        } ?: "null"
    }

    /**
     * Recomputed on each read: ARCHTICS when logged in to a team, otherwise HOST, which also
     * covers a null SDK or a logged-out user.
     */
    private val backendName: TMLoginApi.BackendName
        get() {
            return if (psdk?.isLoggedIntoTeam() == true) {
                TMLoginApi.BackendName.ARCHTICS
            } else {
                TMLoginApi.BackendName.HOST
            }
        }

    /**
     * These keys must match the keys in the presence_debug_screen XML; on a mismatch
     * findPreference returns null and that row is silently skipped.
     */
    companion object {
        const val PREF_STATUS = "preference_psdk_status"
        const val PREF_MEMBER_INFO_UPDATE = "preference_psdk_update_member_info"
        const val PREF_MEMBER_INFO = "preference_psdk_member_info"
        const val PREF_ACCESS_TOKEN_UPDATE = "preference_psdk_read_access_token"
        const val PREF_ACCESS_TOKEN = "preference_psdk_access_token"
        const val PREF_LOCAL_USER_UPDATE = "pref_psdk_update_alliance_user"
        const val PREF_LOCAL_USER = "preference_psdk_alliance_user"
        const val PREF_LOCAL_ACCESS_TOKEN_UPDATE = "pref_psdk_update_alliance_user_access_token"
        const val PREF_LOCAL_ACCESS_TOKEN = "preference_psdk_alliance_access_token"

        @JvmStatic
        fun create(args: Bundle? = Bundle()): PSDKDebugFragment {
            return PSDKDebugFragment().apply {
                arguments = args
            }
        }
    }
}
