package com.alvovan.lib;

/**
 * Same permission constant as com.dorviren.mp3.Manifest; both strings must stay identical.
 */
public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "it.alvovan.attsa.notlost.permission.C2D_MESSAGE";
    }
}
