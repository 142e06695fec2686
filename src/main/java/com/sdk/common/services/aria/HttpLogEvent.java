/*
 * Builds log events for HTTP traffic. requestLog and responseLog each render a timestamped,
 * indented multi-line block, or return a disabled event with an empty message when the logging
 * setting turns logging off. The request block opens with a bgn rule and the response block closes
 * with an end rule, so a logged pair reads as one framed section. The tag is always HTTP.
 */
package com.sdk.common.services.aria;

import android.content.Context;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.common.logger.ILogEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HttpLogEvent implements ILogEvent {
    static final String INDENT = "                    ";

    String message;
    boolean enabled;

    private HttpLogEvent(String logMessage, boolean logEnabled) {
        message = logMessage;
        enabled = logEnabled;
    }

    public String tag() {
        return "HTTP";
    }

    public String msg() {
        return message;
    }

    public boolean enable() {
        return enabled;
    }

    /**
     * A thin wrapper over String.format; bodies are passed as arguments, not as the format, so a %
     * inside a body cannot break the formatting.
     */
    public static String format(String format, Object... args) {
        return String.format(format, args);
    }

    public static ILogEvent requestLog(String url, String method,
            String body, Context context) {
        if (isLogEnabled(context)) {
            StringBuilder builder = new StringBuilder();
            builder.append(format(INDENT + "\n"));
            builder.append(format("=== bgn ===============================================\n"));
            // A new SimpleDateFormat is made on each call, with the pattern day.month.year
            // hours:minutes:seconds, so no formatter instance is shared between threads.
            builder.append(format("%1$s REQUEST: ----> START " + "\n", new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())));
            // The address line joins url and method with a slash: url aria-web and method message
            // give aria-web/message.
            builder.append(format(INDENT + "Address: %1$s " + "\n", url + "/" + method));
            builder.append(format(INDENT + "%1$s " + "\n", body));
            builder.append(format(INDENT + "REQUEST: ----> END" + "\n"));
            builder.append(format("-------------------------------------------------------" + "\n"));
            return new HttpLogEvent(builder.toString(), true);
        } else {
            return new HttpLogEvent("", false);
        }
    }

    public static ILogEvent responseLog(String url, String method,
            RemoteResult result, Context context) {
        if (isLogEnabled(context)) {
            StringBuilder builder = new StringBuilder();
            builder.append(
                    format("%1$s RESPONSE: <---- START " + "\n",
                            new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())));
            builder.append(format(INDENT + "Address: %1$s " + "\n", url + "/" + method));
            // result must be non-null when logging is on; its body, HTTP code and curl code fill
            // the block, and %d takes both codes as integer values.
            builder.append(format(INDENT + "%1$s " + "\n", result.body));
            builder.append(format(INDENT + "http code: %1$d; curl code: %2$d;\n",
                    result.httpCode, result.curlCode));
            builder.append(format(INDENT + "RESPONSE: <---- END" + "\n"));
            builder.append(format(
                    "=== end ===============================================" + "\n"));
            return new HttpLogEvent(builder.toString(), true);
        } else {
            return new HttpLogEvent("", false);
        }

    }

    // Logging stays on unless the setting is present and not "true".
    private static boolean isLogEnabled(Context context) {
        String isEnable = AbstractTerminal.getInstance().getPreferences()
                .getData(context, "SETTING_LOG_ENABLE");
        if (isEnable == null || isEnable.isEmpty()) {
            return true;
        }
        // Boolean.parseBoolean ignores case, so TRUE also keeps logging on, while yes or 1 turn it
        // off.
        return Boolean.parseBoolean(isEnable);
    }
}
