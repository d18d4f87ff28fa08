/*
 * Exposes one permission name string as a compile-time constant for other code.
 */
package com.mobile.android.patriots;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.mobile.android.patriots.C2D_MESSAGE";
    }
}
