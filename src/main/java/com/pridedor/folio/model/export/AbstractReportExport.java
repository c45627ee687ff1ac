/*
 * Base for exports that write through an IOException-throwing hook; writeContent calls
 * writeContentToStream and, on IOException, prints the stack trace instead of propagating it.
 */
package com.pridedor.folio.model.export;

import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractReportExport implements DataExport
{

    @Override
    public void writeContent(OutputStream stream)
    {
        try
        {
            writeContentToStream(stream);
        }
        catch (IOException ioException)
        {
            ioException.printStackTrace();
            //Ignore the error
        }
    }

    protected abstract void writeContentToStream(OutputStream stream) throws IOException;
}
