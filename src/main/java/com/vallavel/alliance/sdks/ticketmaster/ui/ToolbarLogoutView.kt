/*
 * A toolbar view that inflates vw_toolbar_logout into itself and keeps a reference to its
 * toolbar_logout text; both constructors run the same setup.
 */
package com.vallavel.alliance.sdks.ticketmaster.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.vallavel.alliance.sdks.ticketmaster.R

class ToolbarLogoutView : FrameLayout {

    private lateinit var mMenuLogout: TextView

    constructor(c: Context) : super(c) {
        initView()
    }

    constructor(c: Context, attrs: AttributeSet) : super(c, attrs) {
        initView()
    }

    private fun initView() {
        inflate(context, R.layout.vw_toolbar_logout, this)
        mMenuLogout = findViewById(R.id.toolbar_logout)
    }

    /**
     * Redraws the view and asks for it to be measured again.
     */
    protected fun updateView() {
        invalidate()
        requestLayout()
    }

}
