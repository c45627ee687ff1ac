/*
 * Writes a list of string rows as comma-separated, double-quote-quoted UTF-8 CSV; size serializes
 * all the data into an in-memory buffer to count its bytes, so each call costs one full write.
 */
package com.pridedor.folio.model.export;

import au.com.bytecode.opencsv.CSVWriter;

import com.pridedor.folio.model.attachment.FileType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * Implementation of DataExport providing CSV format output.
 * 
 */
public class CsvExport extends AbstractReportExport
{

	private List<String[]> data;

	public CsvExport(List<String[]> data)
	{
		super();
		this.data = data;
	}

	@Override
	public long size()
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try
		{
			writeContentToStream(os);
			return os.size();
		}
		catch (IOException ioe)
		{
			throw new RuntimeException(ioe);
		}
		finally
		{
			IOUtils.closeQuietly(os);
		}
	}

	@Override
	protected void writeContentToStream(OutputStream stream) throws IOException
	{
		// Closing the CSVWriter flushes it and closes the wrapped stream, so the caller's stream
		// cannot be written to afterwards.
		CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(stream, "UTF-8"), ',', '"');
		csvWriter.writeAll(data);
		csvWriter.close();
	}

	@Override
	public FileType getContentType()
	{
		return FileType.CSV;
	}
}
