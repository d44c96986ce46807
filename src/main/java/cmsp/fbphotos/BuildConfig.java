package cmsp.fbphotos;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
