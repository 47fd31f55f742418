/*
 * Holds three custom permission name strings, each prefixed with the app package, inside a nested
 * permission class laid out like the platform Manifest.
 */
package com.meldarel.volkswagen;

public final class Manifest {
    public static final class permission {
        public static final String RECEIVE_ADM_MESSAGE = "com.meldarel.volkswagen.permission.RECEIVE_ADM_MESSAGE";
        public static final String C2D_MESSAGE = "com.meldarel.volkswagen.permission.C2D_MESSAGE";
        public static final String UA_DATA = "com.meldarel.volkswagen.permission.UA_DATA";
    }
}
