// Stand-in for the REST plug-in's FilePart: one part of a multipart/form-data request.
package com.atlassian.plugins.rest.common.multipart;

import java.io.IOException;
import java.io.InputStream;

public interface FilePart
{
    /** The submitted file name, or the form field name for a part without one. */
    String getName();

    String getContentType();

    InputStream getInputStream() throws IOException;

    /** The part's content as UTF-8 text. */
    String getValue();
}
