package cn.ixtatia.bookkeeping;

/**
 * Build switches of the app.
 */
public class AppConfig {
    /**
     * Turns on full HTTP body logging in ClientManager; read once, when the client is built.
     */
    public static boolean LOG_HTTP_BODY = false;
}
