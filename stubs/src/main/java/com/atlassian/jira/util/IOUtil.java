// Stand-in for Jira's IOUtil: closes streams quietly.
package com.atlassian.jira.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtil
{
    private IOUtil()
    {
    }

    public static void shutdownStream(InputStream in)
    {
        close(in);
    }

    public static void shutdownStream(OutputStream out)
    {
        close(out);
    }

    private static void close(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException ignored)
            {
                // closing quietly
            }
        }
    }
}
