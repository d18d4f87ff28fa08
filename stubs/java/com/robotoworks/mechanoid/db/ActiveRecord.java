// Stand-in for the Mechanoid SQLite helper library (not served by any registry): base of the generated one-row records.
package com.robotoworks.mechanoid.db;

import android.database.Cursor;
import android.net.Uri;

public abstract class ActiveRecord {
    private long mId;

    protected ActiveRecord(Uri contentUri) {
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    protected abstract String[] _getProjection();

    protected abstract AbstractValuesBuilder createBuilder();

    public abstract void makeDirty(boolean dirty);

    protected abstract void setPropertiesFromCursor(Cursor c);
}
