// Stand-in for the Mechanoid SQLite helper library (not served by any registry): base of the generated column-values builders.
package com.robotoworks.mechanoid.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public abstract class AbstractValuesBuilder {
    protected final ContentValues mValues = new ContentValues();

    protected AbstractValuesBuilder(Context context, Uri contentUri) {
    }
}
