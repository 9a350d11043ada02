/*
 * Holds the GetuiService permission name as a constant for code references.
 */
package cn.ixvanor.guangyulol.xz;

public final class Manifest {
    public static final class permission {
        public static final String GetuiService="getui.permission.GetuiService";
    }
}
