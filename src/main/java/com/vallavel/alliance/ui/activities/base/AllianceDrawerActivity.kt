/*
 * Builds the side navigation drawer on top of the toolbar activity, filling a persona selector, a
 * main menu and an account-center mini menu and turning their clicks into intents. Data flows from
 * the persona returned by AppPersonaProvider.getCurrentPersona into activity-scoped view models,
 * and their LiveData observers feed the recycler adapters. Call order matters: setupBindings must
 * find the drawer views before onValidPersona runs setupNavigation, setupMenu and setupObservers,
 * because those steps assign and then read the lateinit fields. onResume and onPersonasUpdated
 * later call reloadMenu against the same menu view model instance.
 */
package com.vallavel.alliance.ui.activities.base

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vallavel.alliance.components.accountcenter.AccountCenterViewModel
import com.vallavel.alliance.components.accountcenter.adapters.MiniMenuRecyclerAdapter
import com.vallavel.alliance.components.audioplayer.controllers.AudioDetailController
import com.vallavel.alliance.components.audioplayer.utils.AllianceAudio
import com.vallavel.alliance.components.favoritepersona.PersonaPickerActivity
import com.vallavel.alliance.components.menu.AllianceMenuViewModel
import com.vallavel.alliance.components.menu.MenuRecyclerAdapter
import com.vallavel.alliance.components.persona.PersonaRecyclerAdapter
import com.vallavel.alliance.components.persona.PersonaSelectorViewModel
import com.vallavel.alliance.core.R
import com.vallavel.alliance.core.databinding.NavAccountCenterBinding
import com.vallavel.alliance.core.databinding.VwNavigationComponentBinding
import com.vallavel.alliance.data.AppPersonaProvider
import com.vallavel.alliance.data.models.configuration.Menu
import com.vallavel.alliance.sys.bootstrap.CoreModule
import com.vallavel.alliance.sys.providers.ColorProvider
import com.vallavel.alliance.sys.providers.ComponentProvider
import com.vallavel.alliance.sys.providers.UriProvider
import com.vallavel.alliance.sys.redux.actions.ScreenViewedAnalyticsAction
import com.vallavel.alliance.sys.util.DesignUtils
import com.vallavel.alliance.sys.util.android.PackageUtils
import com.vallavel.alliance.ui.views.widgets.MiniMenuRecycler

import org.rekotlin.Action

open class AllianceDrawerActivity : AllianceToolbarActivity() {

    /**
     * Assigned in setupNavigation, and closed by several deep-link observers once they have
     * launched their target.
     */
    protected lateinit var mDrawerLayout: DrawerLayout
    protected lateinit var mDrawerToggle: ActionBarDrawerToggle

    lateinit var audioButton: ImageButton

    lateinit var mMenuRecycler: RecyclerView
    lateinit var mPersonaRecycler: RecyclerView
    lateinit var miniMenuAdapter: MiniMenuRecyclerAdapter
    /**
     * Nullable because findViewById may not find the account-center menu in every layout, and
     * every use goes through a safe call.
     */
    private var miniMenuRecycler: MiniMenuRecycler? = null

    private var mNavigationComponentBinding: VwNavigationComponentBinding? = null
    private var mAccountCenterBinding: NavAccountCenterBinding? = null

    lateinit var mAllianceMenuViewModel: AllianceMenuViewModel
    lateinit var mPersonaSelectorViewModel: PersonaSelectorViewModel
    lateinit var mAccountCenterViewModel: AccountCenterViewModel

    lateinit var mMenuAdapter: MenuRecyclerAdapter
    lateinit var mPersonaAdapter: PersonaRecyclerAdapter

    /**
     * Depends on setupMenu having already assigned mAccountCenterViewModel, since the lateinit
     * field is read here on each resume.
     */
    override fun onResume() {
        super.onResume()
        mAccountCenterViewModel.updateComponents()
        reloadMenu()
    }

    /**
     * The order is required: setupObservers reads the view models and adapters that setupMenu
     * assigns, and reloadMenu then calls init on the menu view model that is already being
     * observed.
     */
    override fun onValidPersona(savedInstanceState: Bundle?) {
        super.onValidPersona(savedInstanceState)

        setupNavigation()
        setupMenu()
        setupObservers()

        reloadMenu()

        handleInitialArguments()
    }

    /**
     * Only finds views and sets layout managers. Adapters are attached later in setupMenu, once a
     * persona is known.
     */
    override fun setupBindings() {
        super.setupBindings()

        val navigationComponent = findViewById<RelativeLayout>(R.id.navigation_component)
        mNavigationComponentBinding = DataBindingUtil.bind<VwNavigationComponentBinding>(navigationComponent)
        mNavigationComponentBinding?.setLifecycleOwner(this)

        mPersonaRecycler = navigationComponent.findViewById(R.id.persona_container)

        // The header binding comes from the navigation binding, so it stays null whenever that
        // bind returned null.
        mAccountCenterBinding = mNavigationComponentBinding?.navigationHeader
        mAccountCenterBinding?.setLifecycleOwner(this)

        mMenuRecycler = navigationComponent.findViewById(R.id.menu_recycler_view)
        miniMenuRecycler = navigationComponent.findViewById(R.id.account_center_menu)

        // Each recycler gets its own LinearLayoutManager, because one layout manager cannot be
        // shared between two RecyclerViews.
        LinearLayoutManager(this).also {
            it.orientation = LinearLayoutManager.VERTICAL
            mPersonaRecycler.layoutManager = it
        }
        LinearLayoutManager(this).also {
            it.orientation = LinearLayoutManager.VERTICAL
            mMenuRecycler.layoutManager = it
        }
    }

    protected open fun setupNavigation() {
        // Setup navigation drawer
        mDrawerLayout = findViewById(R.id.drawer_layout)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        mDrawerToggle = ActionBarDrawerToggle(
            this,
            mDrawerLayout,
            mToolbar,
            R.string.open_main_menu_button,
            R.string.close
        )
        mDrawerLayout.addDrawerListener(mDrawerToggle)
        // This listener is added next to the toggle, so it runs in addition to the toggle's own
        // open and close handling. Each open refreshes the account center, dispatches a
        // screen-view analytics action and tracks the mini menu.
        mDrawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                mAccountCenterViewModel.setupUI()
                CoreModule.mainStore.dispatch(ScreenViewedAnalyticsAction(
                    screenTitle = "Menu",
                    component = ComponentProvider.personaComponent("persona_menu")
                ))
                miniMenuRecycler?.track()
            }
        })

        // Matches the toolbar's hamburger icon to the drawer's current open or closed state after
        // the toggle has been attached.
        mDrawerToggle.syncState()
    }

    /**
     * If the launching intent has a "force_initial_deeplink" extra, it is parsed and opened as an
     * ACTION_VIEW intent. With no extras or no such key, nothing happens.
     */
    protected open fun handleInitialArguments() {
        intent?.extras?.let {
            it.getString("force_initial_deeplink")?.let { deeplink ->
                PackageUtils.safeLaunchIntent(this, Intent(Intent.ACTION_VIEW, UriProvider.parseUri(deeplink)))
            }
        }
    }

    override fun onPersonasUpdated() {
        super.onPersonasUpdated()
        reloadMenu()
    }

    /**
     * Builds the adapters inside the getCurrentPersona callback, because the menu view model needs
     * that persona's menu.
     */
    private fun setupMenu() {
        AppPersonaProvider.getCurrentPersona {
            // Load the menu
            val menu = it.menu
            getPersonaSelectorViewModel().also { vm ->
                mPersonaSelectorViewModel = vm
                mPersonaAdapter = PersonaRecyclerAdapter(vm)
                mPersonaRecycler.adapter = mPersonaAdapter
            }
            mAccountCenterViewModel = getAccountCenterViewModel().also {
                it.registerViewModelForObservation(this)
                mAccountCenterBinding?.setVm(it)
                miniMenuAdapter = MiniMenuRecyclerAdapter(it)
                miniMenuRecycler?.adapter = miniMenuAdapter

            }
            // isDark comes from the color found by ColorProvider for the two keys, which lets the
            // menu adapter adapt to the menu background.
            mAllianceMenuViewModel = getAllianceMenuViewModel(menu).also {
                mNavigationComponentBinding?.setVm(it)
                val colors = listOf(
                    "persona_menu.list_background_color",
                    "menu_list_background_color"
                )
                it.isDark = DesignUtils.isColorDark(ColorProvider.getColor(colors))
                mMenuAdapter = MenuRecyclerAdapter(it)
                mMenuRecycler.adapter = mMenuAdapter
            }
        }

        findViewById<View>(R.id.persona_container_settings_button)?.setOnClickListener {
            PackageUtils.safeLaunchIntent(this, Intent(Intent.ACTION_VIEW, UriProvider.generateInternalDeeplink("settings")))
        }

        audioButton = findViewById(R.id.background_audio)

        // The button's visibility is set once from the current audio state, then kept in step by
        // the observer below.
        audioButton.visibility = if (AudioDetailController.getInstance().audioState.value == AudioDetailController.AudioState.PLAYING) {
            View.VISIBLE
        } else {
            View.GONE
        }

        AudioDetailController.getInstance().audioState.observe(this, Observer {
            audioButton.visibility = if (it == AudioDetailController.AudioState.PLAYING) View.VISIBLE else View.GONE
        })

        audioButton.setOnClickListener {
            AllianceAudio.launchAudioDetailActivityForResume(this)
        }
    }

    /**
     * ViewModelProvider returns the same activity-scoped instance each time, so calling init here
     * works on the view model whose liveItems is already observed, and no observer has to be
     * registered again.
     */
    private fun reloadMenu() {
        AppPersonaProvider.getCurrentPersona {
            getAllianceMenuViewModel(it.menu)
        }
    }

    protected fun setupObservers() {
        // notifyDataSetChanged forces a full redraw after submitList.
        mAllianceMenuViewModel.liveItems.observe(this, Observer { menuItems ->
            mMenuAdapter.submitList(menuItems)
            mMenuAdapter.notifyDataSetChanged()
        })

        mAllianceMenuViewModel.onClickDeepLink.observe(this, Observer {
            PackageUtils.safeLaunchIntent(this, Intent(Intent.ACTION_VIEW, UriProvider.parseUri(it.toString())), false)
            mDrawerLayout.closeDrawers()
        })

        mPersonaSelectorViewModel.livePersonaItems.observe(this, Observer { personas ->
            mPersonaAdapter.submitList(personas)
        })

        // The deep link "chooser" opens the persona picker. Any other value switches to the
        // selected persona, but only when one is set.
        mPersonaSelectorViewModel.onClickDeepLink.observe(this, Observer {
            if (it.toString() == "chooser") {
                PackageUtils.safeLaunchIntent(this, Intent(this, PersonaPickerActivity::class.java))
            } else {
                val selectedPersona = mPersonaSelectorViewModel.selectedPersona
                if (selectedPersona != null) {
                    mDrawerLayout.closeDrawers()

                    showProgressDialog()
                    AppPersonaProvider.updateCurrentPersonaIfNeeded(selectedPersona.lookupKey) {
                        hideProgressDialog()
                        // Uses the persona's initialDeepLink. When that is null or empty, it falls
                        // back to the first menu item's deep link, and first() throws if menuItems
                        // is empty.
                        val uriToLaunch = it.initialDeepLink.let { deepLink ->
                            if (deepLink.isNullOrEmpty()) it.menu.menuItems.first().deepLink
                            else deepLink
                        }
                        // Ends every activity in this task's affinity before launching the new
                        // persona's start screen, so screens from the old persona are not left on
                        // the back stack.
                        finishAffinity()
                        PackageUtils.safeLaunchIntent(this, Intent(Intent.ACTION_VIEW, Uri.parse(uriToLaunch)))
                    }
                }
            }
        })

        mAccountCenterViewModel.menuItems.observe(this, Observer {
            miniMenuAdapter.submitList(it)
        })

        mAccountCenterViewModel.onClickDeepLink.observe(this, Observer {
            PackageUtils.safeLaunchIntent(this, Intent(Intent.ACTION_VIEW, UriProvider.parseUri(it.toString())))
            mDrawerLayout.closeDrawers()
        })

        mAccountCenterViewModel.forceCloseDrawer.observe(this, Observer {
            mDrawerLayout.closeDrawers()
        })
    }

    /**
     * init is called on each lookup, so every call re-initialises the shared instance with the
     * menu passed in.
     */
    private fun getAllianceMenuViewModel(menu: Menu): AllianceMenuViewModel {
        return ViewModelProvider(this).get(AllianceMenuViewModel::class.java).init(menu)
    }

    private fun getPersonaSelectorViewModel(): PersonaSelectorViewModel {
        return ViewModelProvider(this).get(PersonaSelectorViewModel::class.java)
    }

    private fun getAccountCenterViewModel(): AccountCenterViewModel {
        return ViewModelProvider(this).get(AccountCenterViewModel::class.java)
    }

}
