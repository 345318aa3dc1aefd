package app.version;

public final class AppInfo {
    /**
     * Returns null instead of propagating the error when m5.d_2 cannot be loaded.
     */
    public static String getVersionString() {
        try {
            return m5.d_2.f.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
