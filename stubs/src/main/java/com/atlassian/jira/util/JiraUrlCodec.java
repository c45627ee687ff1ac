// Stand-in for Jira's JiraUrlCodec: URL-encodes texts in UTF-8.
package com.atlassian.jira.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class JiraUrlCodec
{
    private JiraUrlCodec()
    {
    }

    public static String encode(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
