/*
 * Exports a POI workbook; size writes the workbook to a temporary file and returns the file
 * length, while the content path writes the same workbook straight into the caller's stream.
 */
package com.pridedor.folio.model.export;

import com.pridedor.folio.model.attachment.FileType;
import com.pridedor.folio.util.calendaring.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.ss.usermodel.Workbook;

public class ExcelReportExport extends AbstractReportExport
{

    Workbook workbook;

    public ExcelReportExport(Workbook workbook)
    {
        this.workbook=workbook;
    }

    @Override
    public long size()
    {
        try
        {
            // The timestamp serves as the temp file prefix and the Excel extension as its suffix.
            final File tempFile = File.createTempFile(DateUtils.uniqueTimestamp(), FileType.EXCEL.getFileExtension());
            // The temporary file is removed once its length has been read; if the write fails,
            // it is removed when the JVM exits.
            tempFile.deleteOnExit();
            
            // Try-with-resources closes the stream before the length is read, so all written bytes
            // are counted.
            try (FileOutputStream fileStream = new FileOutputStream(tempFile))
            {
                workbook.write(fileStream);
            }
            
            final long length = tempFile.length();
            tempFile.delete();
            return length;
        }
        catch(IOException ioe)
        {
            // IOException is rethrown unchecked because size() declares no checked exceptions.
            throw new RuntimeException(ioe);
        }
    }

    @Override
    public FileType getContentType()
    {
        return FileType.EXCEL;
    }

    @Override
    protected void writeContentToStream(OutputStream stream) throws IOException
    {
        workbook.write(stream);
    }
}
