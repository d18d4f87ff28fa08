/*
 * Hosts the PSDK debug screen: the base activity asks for its fragment, which is built from the
 * passed arguments, and for a fixed title.
 */
package com.vallavel.alliance.sdks.ticketmaster.ui.debug

import android.os.Bundle

import com.vallavel.alliance.ui.activities.base.AllianceBMSActivity
import com.vallavel.alliance.ui.fragments.base.BaseDebugScreenFragment

class PSDKDebugActivity : AllianceBMSActivity() {
    override fun getDebugFragment(args: Bundle?): BaseDebugScreenFragment {
        return PSDKDebugFragment.create(args)
    }

    override fun getScreenTitle(): String {
        return "PSDK Information"
    }
}
