/*
 * Concrete database helper; its constructor passes the Context straight to its base class.
 */
package com.vallavel.adeptsports.provider;

import android.content.Context;

public class AdeptSportsDBOpenHelper extends AbstractAdeptSportsDBOpenHelper {

  // Delegate constructors
  public AdeptSportsDBOpenHelper(Context context) {
    super(context);
  }
}
