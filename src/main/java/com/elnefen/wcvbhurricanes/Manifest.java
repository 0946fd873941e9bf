/*
 * Holds the cloud-to-device message permission name as a string constant.
 */
package com.elnefen.wcvbhurricanes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elvator.hurricanes.permission.C2D_MESSAGE";
    }
}
