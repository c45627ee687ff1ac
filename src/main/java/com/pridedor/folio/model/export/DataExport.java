package com.pridedor.folio.model.export;

import com.pridedor.folio.model.attachment.FileType;

import java.io.OutputStream;

/**
 * Interface to data model exports into other formats.
 * 
 *
 */
public interface DataExport{
	
	/**
	 * @return size in bytes
	 */
	public long size();

	/**
	 * Returns the file type that describes the bytes written by writeContent.
	 */
	public FileType getContentType();
	
	/**
	 * Writes the full export to os; implementations may close os when done.
	 */
	public void writeContent(OutputStream os);
}
