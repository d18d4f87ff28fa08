/*
 * Callback that receives the view and URL of a tapped link.
 */
package com.vallavel.adeptsports.widget;

import android.view.View;

public interface OnTextViewLinkClickListener {

	public void onTextViewLinkClicked(View v, String url);
	
}
