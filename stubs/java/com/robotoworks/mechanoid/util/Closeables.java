// Stand-in for the Mechanoid SQLite helper library (not served by any registry): closes cursors and streams, ignoring errors.
package com.robotoworks.mechanoid.util;

import java.io.Closeable;
import java.io.IOException;

public final class Closeables {
    private Closeables() {
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
