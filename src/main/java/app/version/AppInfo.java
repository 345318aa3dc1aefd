package app.version;

public final class AppInfo {
    /**
     * Returns null instead of propagating the error when kotlin.KotlinVersion cannot be loaded.
     */
    public static String getVersionString() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
