/*
 * Holds the package's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.fenreren.soulsaver2k_premium;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fenreren.soulsaver2k_premium.permission.C2D_MESSAGE";
    }
}
