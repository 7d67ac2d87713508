/*
 * Holds the C2D_MESSAGE permission name as a constant string.
 */
package net.londatiga.android;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "it.alvovan.attsa.notlost.permission.C2D_MESSAGE";
    }
}
