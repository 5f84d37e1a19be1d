/*
 * Static logging helpers for the pay code. As written, printThrowable is the one method with
 * output: it prints the throwable's stack trace through printStackTrace. The other log methods
 * return without doing anything. logError sends ordinary throwables straight to printThrowable,
 * but routes PayException instances to logThrowable instead.
 */
package com.brividex.api.pay.util;

public class Logger
{
  public static final boolean DEBUG = false;
  private static final String TAG = "WML_TEST_API";

    public static void logException(Exception e) {
        logException(e, "");
    }

    private static String getCallerLocation() {
        Throwable t = new Throwable();
        StackTraceElement[] elements = t.getStackTrace();
        // Index 0 is this method and 1 is the logging method that called it, so 2 is the code that
        // called the logger.
        StackTraceElement cur = elements[2];
        return String.format("[%s] ", new Object[]{cur.toString()});
    }

    public static void logException(Exception e, String message) {
    }

    public static void logVerbose(String content) {
    }

    public static void logMessage(String tag, boolean isReSign) {
    }

    public static void logThrowable(Throwable t) {
    }

    public static void logThrowable(Throwable t, String message) {
    }

    public static void logInfo(String information) {
    }

    private static String getStackLocation(Throwable t) {
        StackTraceElement cur = t.getStackTrace()[0];
        return String.format("[%s] ", new Object[]{cur.toString()});
    }

    public static void logError(Throwable t) {
        printThrowable(t, "");
    }

    /**
     * The message argument never reaches printThrowable, which receives an empty string instead.
     */
    public static void logError(Throwable t, String message) {
        if (t instanceof PayException) {
            logThrowable(t, message);
        } else {
            printThrowable(t, "");
        }
    }

    public static void logDebug(String information) {
    }

    public static void printThrowable(Throwable t, String message) {
        t.printStackTrace();
    }

    public static void logWarning(String information) {
    }

    public static void logFatal(String information) {
    }
}
