/*
 * Constant name of the app's C2D_MESSAGE permission.
 */
package net.evvemex.kyoikukanji;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "net.evvemex.kyoikukanji.permission.C2D_MESSAGE";
    }
}
