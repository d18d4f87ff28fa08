/*
 * Connects the ticket purchase SDK to the Presence login SDK and to the app's main store. The
 * constructor calls configurePurchaseSdk. Once the app store release callback runs and a
 * "ticketmaster_config" component exists, it initializes the purchase SDK and registers this
 * object and oAuthListener with it. Only then does launch or a deep link open the purchase screen.
 * Purchase navigation callbacks become paired plain and GA store actions. Token and MFA requests
 * from the purchase SDK are answered by checking PresenceSDK login state, with loginListener and
 * dvtCookieListener passing the results back through onOAuthAvailable and onMfaCompleted.
 */
package com.vallavel.alliance.sdks.ticketmaster.providers

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity

import com.vallavel.alliance.data.AppPersonaProvider
import com.vallavel.alliance.data.models.extras.GAItem
import com.vallavel.alliance.sys.bootstrap.CoreModule.mainStore
import com.vallavel.alliance.sys.extensions.dispatchMainThread
import com.vallavel.alliance.sys.providers.ComponentProvider
import com.vallavel.alliance.sys.providers.ProviderManager
import com.vallavel.alliance.sys.providers.interfaces.DeepLinkable
import com.vallavel.alliance.sys.providers.interfaces.LaunchableSdkProvider
import com.vallavel.alliance.sys.redux.actions.GAPurchaseCompleteAction
import com.vallavel.alliance.sys.redux.actions.GAPurchaseInteractionAction
import com.vallavel.alliance.sys.redux.actions.PurchaseAbandonAction
import com.vallavel.alliance.sys.redux.actions.PurchaseCompleteAction
import com.vallavel.alliance.sys.redux.actions.PurchaseInteractionAction
import com.ticketmaster.presencesdk.PresenceSDK
import com.ticketmaster.presencesdk.login.PresenceSimpleLoginListener
import com.ticketmaster.presencesdk.login.TMLoginApi
import com.ticketmaster.presencesdk.login.TokenManager
import com.ticketmaster.presencesdk.mfa.MultiFactorAuthError
import com.ticketmaster.presencesdk.mfa.MultiFactorAuthListener
import com.ticketmaster.purchase.TicketmasterConfig
import com.ticketmaster.purchase.TicketmasterPurchase
import com.ticketmaster.purchase.internal.analytics.Event
import com.ticketmaster.purchase.internal.analytics.Order
import com.ticketmaster.purchase.internal.utils.DvtCookieListener
import com.ticketmaster.purchase.internal.utils.addDvtCookie
import com.ticketmaster.purchase.listeners.OAuthListener
import com.ticketmaster.purchase.listeners.UserNavigationListener

import timber.log.Timber

class PurchaseProvider(context: Context) : LaunchableSdkProvider, DeepLinkable, UserNavigationListener {

    /**
     * Keeps the application context instead of the passed one, so this object does not hold on to
     * an Activity.
     */
    private val mContext: Context = context.applicationContext

    /**
     * Becomes true only after the purchase SDK is initialized; until then purchase launches are
     * silently dropped.
     */
    private var isInitDone = false

    private fun getAccessToken(){
        // Asks PresenceSDK for a HOST token; the result arrives in loginListener, which forwards
        // it to the purchase SDK.
        PresenceSDK.getAccessToken(mContext, TMLoginApi.BackendName.HOST, loginListener)
    }

    private fun configurePurchaseSdk() {
        // All setup waits for this callback, so isInitDone can still be false right after
        // construction; if the config component is absent, setup never happens.
        AppPersonaProvider.getAppStoreRelease {
            ComponentProvider.component("ticketmaster_config")?.let {
                val consumerKey = it.getStringConfiguration("consumer_key")
                val brandName = it.getStringConfiguration("display_name")
                // Falls back to black when no branding color is configured.
                val brandColor = it.getColorConfiguration("branding_color")?.toInt() ?: Color.BLACK

                TicketmasterPurchase.initialize(
                        mContext,
                        TicketmasterConfig.Builder(consumerKey)
                                .brandName(brandName)
                                .brandColor(brandColor)
                                .build()
                )

                // Register for purchase navigation events
                TicketmasterPurchase.getInstance().registerUserNavigationListener(this)

                // The purchase SDK calls oAuthListener for login state, tokens, MFA and sign-in.
                TicketmasterPurchase.getInstance().registerOAuthListener(oAuthListener)

                isInitDone = true
            }
        }
    }

    fun isSdkInitDone(): Boolean {
        return isInitDone
    }

    override fun launch(context: Context?, args: Bundle?) {
        // Nothing happens unless both args and context are non-null; event_id and source are read
        // from args, and either may be null.
        args?.let {
            context?.let {
                launchPurchaseActivity(it,
                        args.getString("event_id", null),
                        args.getString("source", null))
            }
        }
    }

    private fun launchPurchaseActivity(context: Context, eventId: String?, source: String? = null) {
        // Without initialization the call does nothing, with no error or log.
        if (isSdkInitDone()) {
            // A null source selects the overload without a source argument.
            if (source == null) {
                TicketmasterPurchase.getInstance().startPurchaseActivity(context, eventId)
            } else {
                TicketmasterPurchase.getInstance().startPurchaseActivity(context, eventId, source)
            }
        }
    }

    override fun handleDeepLink(context: Context?, uri: Uri, args: Bundle) {
        // The uri is ignored; the event id and source must already be in args.
        launch(context, args)
    }

    override fun getVersionInformation(): Pair<String?, String> {
        return Pair("Purchase SDK", "project.VERSION_NAME.toString()")
    }

    override fun didAddFavoriteForAttractionId(event: Event) {
        Timber.v("didAddFavoriteForAttractionId")
    }

    override fun didRemoveFavoriteForAttractionId(event: Event) {
        Timber.v("didRemoveFavoriteForAttractionId")
    }

    override fun isFavoritedEventForAttractionId(): Boolean {
        return false
    }

    override fun onActivityResultOfPurchaseSDK(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.v("onActivityResultOfPurchaseSDK")
    }

    override fun onCheckoutComplete(event: Event, order: Order) {
        // A single analytics item built from the event id and name plus the order's currency, base
        // price total and ticket quantity.
        val gaItems = listOf(GAItem(event.discoveryID, event.name, order.currencyCode, order.basePriceTotal, order.ticketQuantity))

        mainStore.dispatchMainThread(
            PurchaseCompleteAction(
                order.id, order.isResale, order.ticketQuantity,
                order.basePriceTotal, order.grandTotal, order.currencyCode
            )
        )
        // Both actions carry the same order figures; only the GA one also gets the item list.
        mainStore.dispatchMainThread(
                GAPurchaseCompleteAction(
                        order.id, order.isResale, order.ticketQuantity,
                        order.basePriceTotal, order.grandTotal, order.currencyCode,
                        gaItems)
        )
    }

    override fun onCheckoutDismiss(event: Event, reason: UserNavigationListener.CheckoutDismissalReason) {
        // Other reasons give an empty label and nothing is dispatched.
        val label = when (reason) {
            UserNavigationListener.CheckoutDismissalReason.CANCELED -> {
                "Canceled"
            }
            UserNavigationListener.CheckoutDismissalReason.CART_EXPIRED -> {
                "Cart_Expired"
            }
            else -> ""
        }

        // For example, CART_EXPIRED gives "Cart_Expired" and dispatches an abandon action with the
        // event id and name.
        if (label.isNotEmpty()) {
            mainStore.dispatchMainThread(PurchaseAbandonAction(event.discoveryID, event.name, label))
        }
    }

    override fun onCheckoutStart(event: Event) {
        val attractionInfo = getAttractionInfo(event)
        val venueInfo = getVenueInfo(event)
        val gaItems = listOf(GAItem(event.discoveryID, event.name))

        // The first argument is true here and false in onTicketSelectionStart; it is the only
        // field that tells checkout start apart from ticket selection start.
        mainStore.dispatchMainThread(
            PurchaseInteractionAction(
                true,
                event.discoveryID,
                event.name,
                event.date,
                attractionInfo.id,
                attractionInfo.name,
                venueInfo.id,
                venueInfo.name
            )
        )

        mainStore.dispatchMainThread(
                GAPurchaseInteractionAction(
                        true,
                        event.discoveryID,
                        event.name,
                        event.date,
                        attractionInfo.id,
                        attractionInfo.name,
                        venueInfo.id,
                        venueInfo.name,
                        gaItems))
    }

    override fun onClickOverFlowMenu(item: MenuItem?) {
        Timber.v("onClickOverFlowMenu")
    }

    override fun onTicketSelectionDismiss(event: Event) {
        Timber.v("onTicketSelectionDismiss")
    }

    override fun onTicketSelectionStart(event: Event) {
        val attractionInfo = getAttractionInfo(event)
        val venueInfo = getVenueInfo(event)
        // The item has only the event id and name, because no order exists at this stage.
        val gaItems = listOf(GAItem(event.discoveryID, event.name))

        mainStore.dispatchMainThread(
            PurchaseInteractionAction(
                false,
                event.discoveryID,
                event.name,
                event.date,
                attractionInfo.id,
                attractionInfo.name,
                venueInfo.id,
                venueInfo.name
            )
        )
        mainStore.dispatchMainThread(
                GAPurchaseInteractionAction(
                        false,
                        event.discoveryID,
                        event.name,
                        event.date,
                        attractionInfo.id,
                        attractionInfo.name,
                        venueInfo.id,
                        venueInfo.name,
                        gaItems))
    }

    /**
     * Joins all attractions into comma-separated strings, e.g. ids "a1" and "a2" give "a1,a2";
     * when the event has no attraction list, both fields are null.
     */
    private fun getAttractionInfo(event: Event): AttractionInfo {
        val attractions = event.attractions
        val attractionIds = attractions?.joinToString(",") { it.discoveryID }
        val attractionNames = attractions?.map { it.name }?.joinToString(",")

        return AttractionInfo(attractionIds, attractionNames)
    }

    private fun getVenueInfo(event: Event): VenueInfo {
        val venues = event.venues
        val venueIds = venues?.joinToString(",") { it.discoveryID }
        // Unlike the ids, venues with a null name are dropped here. For venues v1 "Arena" and v2
        // without a name, ids are "v1,v2" and names are "Arena", so the two strings may not line
        // up.
        val venueNames = venues?.filter { it.name != null }?.map { it.name }?.joinToString(",")

        return VenueInfo(venueIds, venueNames)
    }

    /**
     * Runs after addDvtCookie stores the cookie and passes the DVT to the purchase SDK as MFA
     * completion; a null DVT is ignored.
     */
    private val dvtCookieListener = object: DvtCookieListener {
        override fun onDvtCookieSet(dvt: String?) {
            dvt?.apply {
                TicketmasterPurchase.getInstance().onMfaCompleted(mContext, dvt)
            }
        }

    }

    /**
     * Also serves startLoginFlow in showSignInWithParams; the token, which may be null, is handed
     * straight to the purchase SDK.
     */
    private val loginListener = object : PresenceSimpleLoginListener() {
        override fun onLoginSuccessful(backendName: TMLoginApi.BackendName?, accessToken: String?) {
            TicketmasterPurchase.getInstance().onOAuthAvailable(mContext, accessToken)

        }
    }

    private val oAuthListener: OAuthListener = object : OAuthListener {
        override fun getLoginStatus(): Boolean {
            return PresenceSDK.getPresenceSDK(mContext).isLoggedIn
        }

        // Not logged in starts a token fetch that answers through loginListener. Logged in to HOST
        // answers at once from TokenManager. Logged in only to the team backend logs out without
        // returning a token. Any other state sends no answer.
        override fun getOAuthToken() {
            val sdkInstance = PresenceSDK.getPresenceSDK(mContext)
            if (!sdkInstance.isLoggedIn) {
                getAccessToken()
            } else if (sdkInstance.isLoggedIntoHost) {
                val tokenManager = TokenManager.getInstance(mContext)
                val oAuth = tokenManager.getAccessToken(TMLoginApi.BackendName.HOST)

                TicketmasterPurchase.getInstance().onOAuthAvailable(mContext, oAuth)
            } else if (sdkInstance.isLoggedIntoTeam) {
                sdkInstance.logOut()
            }
        }

        // Same branches as getOAuthToken, except that the HOST case refreshes the token before
        // reading it; the read comes right after the refresh call.
        override fun getUpdatedOAuthToken() {
            val sdkInstance = PresenceSDK.getPresenceSDK(mContext)
            when {
                // if user is not logged in
                !sdkInstance.isLoggedIn -> {
                    getAccessToken()
                }

                sdkInstance.isLoggedIntoHost -> {
                    val tokenManager = TokenManager.getInstance(mContext)
                    tokenManager.refreshAccessToken(TMLoginApi.BackendName.HOST)
                    val oAuth = tokenManager.getAccessToken(TMLoginApi.BackendName.HOST)
                    TicketmasterPurchase.getInstance().onOAuthAvailable(mContext, oAuth)
                }

                sdkInstance.isLoggedIntoTeam -> {
                    sdkInstance.logOut()
                }
            }
        }

        // The map cast is not checked at runtime, so a non-String value fails only when it is
        // later read as a String.
        @Suppress("UNCHECKED_CAST")
        override fun initMfa(mfaParams: Map<String, Any>, parentActivity: AppCompatActivity) {
            //Call startMfaValidation with your own AppCompatActivity and listener
            PresenceSDK.getPresenceSDK(mContext).startMfaValidation(parentActivity, mfaParams as Map<String, String>, object : MultiFactorAuthListener {
                override fun onSuccess(dvt: String?) {
                    // A DVT token was returned; store it as a cookie for the purchase SDK.
                    dvt?.apply { addDvtCookie(dvt, dvtCookieListener) }
                }

                override fun onFailure(multiFactorAuthError: MultiFactorAuthError?) {
                    // MFA did not complete; report it to the purchase SDK.
                    TicketmasterPurchase.getInstance().onMfaFailed(mContext, multiFactorAuthError.toString())
                }
            })
        }

        // If the user is already logged in, this call does nothing and no token is sent.
        override fun showSignIn() {
            if (!PresenceSDK.getPresenceSDK(mContext).isLoggedIn) {
                getAccessToken()
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun showSignInWithParams(loginParams: Map<String, Any>) {
            val sdkInstance = PresenceSDK.getPresenceSDK(mContext)
            // The query params are set before either branch, so they apply to the login flow that
            // starts below.
            sdkInstance.setHostLoginQueryParams(loginParams as Map<String, String>)

            if (sdkInstance.isLoggedIn) {
                sdkInstance.logOut()
                // Logs out first, then starts the HOST login 500 ms later on the current thread's
                // looper. The login flow therefore runs after logout has been issued.
                Handler().postDelayed({ sdkInstance.startLoginFlow(TMLoginApi.BackendName.HOST, loginListener) }, 500)
            } else {
                sdkInstance.startLoginFlow(TMLoginApi.BackendName.HOST, loginListener)
            }
        }
    }

    /**
     * Kotlin runs initializers in declaration order, so placing this block last ensures that the
     * listeners it registers are already assigned.
     */
    init {
        configurePurchaseSdk()
    }

    /**
     * Comma-joined ids and names, as built by getAttractionInfo and getVenueInfo.
     */
    class AttractionInfo(val id: String?, val name: String?)
    class VenueInfo(val id: String?, val name: String?)

    companion object {

        /**
         * Initialization logic
         */
        @JvmStatic
        fun init(context: Context) {
            // Each call builds a new provider, which starts configurePurchaseSdk again.
            val provider = PurchaseProvider(context)
            // Makes the provider available as "purchase" and as the handler for the
            // "ticketmaster_purchase_tickets" deep link, so both routes reach launch.
            ProviderManager.addSdkProvider("purchase", provider)
            ProviderManager.registerDeepLinkable("ticketmaster_purchase_tickets", provider)
        }
    }
}
