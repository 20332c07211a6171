/*
 * Holds a single permission-name string constant, nested in a permission class.
 */
package com.nineoldandroids;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.rallezo.pocketplayer.permission.JPUSH_MESSAGE";
    }
}
