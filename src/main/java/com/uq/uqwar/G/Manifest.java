/*
 * Holds the package's JPush message permission name as a constant.
 */
package com.uq.uqwar.G;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.uq.uqwar.G.permission.JPUSH_MESSAGE";
    }
}
