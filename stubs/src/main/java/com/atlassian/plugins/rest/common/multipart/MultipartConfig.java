// Stand-in for the REST plug-in's MultipartConfig: size limits of a multipart upload, in bytes.
package com.atlassian.plugins.rest.common.multipart;

public interface MultipartConfig
{
    long getMaxFileSize();

    long getMaxSize();
}
