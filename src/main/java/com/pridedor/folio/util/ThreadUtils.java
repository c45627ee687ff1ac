/*
 * Formats the caller's stack as frames separated by newlines. It can keep only the first N frames
 * and ends with a "..." line whenever frames were cut.
 */
package com.pridedor.folio.util;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ThreadUtils {

    public static String getCurrentStackTrace() {
        return getCurrentStackTrace(0, 2);
    }

    public static String getCurrentStackTrace(int firstNLines) {
        return getCurrentStackTrace(firstNLines, 2);
    }

    private static String getCurrentStackTrace(int firstNLines, int stackElementsToTruncate) {
        // The frames are captured inside this private method, so skipping 2 drops this method and
        // the public overload. The first line kept is the code that called getCurrentStackTrace.
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        StackTraceElement[] truncatedStackTrace = (StackTraceElement[]) ArrayUtils.subarray(stackTrace, stackElementsToTruncate, stackTrace.length); // truncate unusable
        // Zero or a negative value means no limit. A limit of 3 on a 10-frame trace keeps 3
        // frames, and the check below then appends "...".
        if (firstNLines > 0) {
            truncatedStackTrace = (StackTraceElement[]) ArrayUtils.subarray(truncatedStackTrace, 0, firstNLines);
        }
        String formattedStackTrace = StringUtils.join(truncatedStackTrace, '\n');
        // if the stack trace is not complete, add an extra new line and trailing dots.
        if (truncatedStackTrace.length < (stackTrace.length - stackElementsToTruncate)) {
            formattedStackTrace = formattedStackTrace + '\n' + "...";
        }
        return formattedStackTrace;
    }
}
