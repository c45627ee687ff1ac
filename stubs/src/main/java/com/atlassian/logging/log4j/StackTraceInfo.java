// Stand-in for Atlassian logging's StackTraceInfo: a throwable's stack trace as text.
package com.atlassian.logging.log4j;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StackTraceInfo
{
    private StackTraceInfo()
    {
    }

    public static String asString(Throwable throwable)
    {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text));
        return text.toString();
    }
}
