// Stand-in for Jira's ExecutingHttpRequest: the HTTP request the current thread is serving, set by the host's filter.
package com.atlassian.jira.web;

import javax.servlet.http.HttpServletRequest;

public final class ExecutingHttpRequest
{
    private static final ThreadLocal<HttpServletRequest> CURRENT = new ThreadLocal<HttpServletRequest>();

    private ExecutingHttpRequest()
    {
    }

    /** The request being served, or null outside a request. */
    public static HttpServletRequest get()
    {
        return CURRENT.get();
    }

    public static void set(HttpServletRequest request)
    {
        CURRENT.set(request);
    }

    public static void clear()
    {
        CURRENT.remove();
    }
}
