package cn.welvarex.utils;

/**
 * Switch for the SDK's debug logging.
 */
public class LogDebug {
    /**
     * Off until setDebug is called; the switch is static and holds for the whole process.
     */
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }
}
