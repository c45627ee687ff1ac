// Stand-in for Jira's MimeManager implementation: guesses from the file name when the type is unknown; types a browser would run become application/octet-stream.
package com.atlassian.jira.util.mime;

import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

public class DefaultMimeManager implements MimeManager
{
    private static final String BINARY = "application/octet-stream";
    private static final List<String> ACTIVE = Arrays.asList("text/html", "application/xhtml+xml", "image/svg+xml",
            "text/xml", "application/xml", "text/javascript", "application/javascript");

    @Override
    public String getSanitisedMimeType(String mimeType, String fileName)
    {
        String type = mimeType == null || mimeType.trim().isEmpty() || BINARY.equals(mimeType)
                ? URLConnection.guessContentTypeFromName(fileName == null ? "" : fileName) : mimeType.trim();
        if (type == null)
        {
            return BINARY;
        }
        String bare = type.split(";")[0].trim().toLowerCase();
        return ACTIVE.contains(bare) ? BINARY : type;
    }
}
