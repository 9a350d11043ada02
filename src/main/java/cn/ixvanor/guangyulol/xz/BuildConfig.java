package cn.ixvanor.guangyulol.xz;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
