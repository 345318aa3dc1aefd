/*
 * Exposes a fixed timeout of 8000 milliseconds through a static getter.
 */
package app.menu;

public final class Timeouts {
    private static final long TIMEOUT_MS =8000L;
    public static final long getTimeoutMs() {
        return TIMEOUT_MS;
    }
}
