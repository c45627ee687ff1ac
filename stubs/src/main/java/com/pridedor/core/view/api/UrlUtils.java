// Replacement for the core add-on's view UrlUtils: URL encoding of query values.
package com.pridedor.core.view.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UrlUtils
{
    private UrlUtils()
    {
    }

    /** The value encoded for a URL query in UTF-8, spaces as %20; empty for null. */
    public static String urlEncode(String value)
    {
        if (value == null)
        {
            return "";
        }
        try
        {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
