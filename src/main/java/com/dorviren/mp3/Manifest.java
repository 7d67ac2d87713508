package com.dorviren.mp3;

/**
 * Holds the permission name shared by both Manifest classes; the string matches the one in
 * com.alvovan.lib.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "it.alvovan.attsa.notlost.permission.C2D_MESSAGE";
    }
}
