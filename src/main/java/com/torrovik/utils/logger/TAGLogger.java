package com.torrovik.utils.logger;

/**
 * Static wrappers that prefix each message with the caller's simple class name and method, for
 * example "MainActivity onCreate: ".
 */
public class TAGLogger {

    private static final String TAG = "TAG_";

    /**
     * Escreva um nivel VERBOSE
     *
     * @param message mensagem do log
     */
    public static void v(String message) {
        Logger.instance().v(TAGLogger.TAG, getStackTraceInfo() + message);
    }

    /**
     * Escreva um nivel DEBUG
     *
     * @param message mensagem do log
     */
    public static void d(String message) {
        Logger.instance().d(TAGLogger.TAG, getStackTraceInfo() + message);
    }

    /**
     * Escreva um nivel INFO
     *
     * @param message mensagem do log
     */
    public static void i(String message) {
        Logger.instance().i(TAGLogger.TAG, getStackTraceInfo() + message);
    }

    /**
     * Escreva um nivel WARN
     *
     * @param message mensagem do log
     */
    public static void w(String message) {
        Logger.instance().w(TAGLogger.TAG, getStackTraceInfo() + message);
    }

    /**
     * Escreva um nivel ERROR
     *
     * @param message mensagem do log
     */
    public static void e(String message) {
        Logger.instance().e(TAGLogger.TAG, getStackTraceInfo() + message);
    }

    /**
     * Takes the first stack frame outside TAGLogger, which is the caller of v, d, i, w or e. The
     * text after the last dot keeps any "$" for nested classes. The prefix stays empty if no frame
     * is found.
     */
    private static String getStackTraceInfo() {
        String data = "";

        StackTraceElement element = null;

        StackTraceElement stack[] = (new Throwable()).getStackTrace();
        for (StackTraceElement s : stack) {

            if (!s.getClassName().equals(TAGLogger.class.getName())) {
                element = s;
                break;
            }
        }

        if (element != null) {
            int lastIndexOfPoint = element.getClassName().lastIndexOf('.');
            data = element.getClassName().substring(lastIndexOfPoint + 1) + " " + element.getMethodName() + ": ";
        }

        return data;
    }
}
