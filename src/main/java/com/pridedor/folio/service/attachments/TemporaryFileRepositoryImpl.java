/*
 * Writes upload content into temporary files that the attachment repository later moves into
 * permanent storage. Content arrives either as a stream, copied in 1024-byte chunks, or as base64
 * text, optionally in data URL form, that is decoded in one piece. Both paths create the file in
 * the default temporary directory with an attachment- prefix and .tmp suffix and mark it for
 * deletion on JVM exit. I/O failures are wrapped in AttachmentException.
 */
package com.pridedor.folio.service.attachments;

import com.atlassian.jira.web.util.AttachmentException;
import com.sun.jersey.core.util.Base64;
import com.pridedor.folio.web.rest.folio.attachment.TemporaryFileRepository;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Repository;

@Repository
public class TemporaryFileRepositoryImpl implements TemporaryFileRepository {

    public static final String DEFAULT_TEMPORARY_FILE_PREFIX = "attachment-";
    public static final String DEFAULT_TEMPORARY_FILE_EXTENSION = ".tmp";
    public static final int BUFFER_SIZE = 1024;

    @Override
    public File createTemporaryFileFrom(InputStream inputStream) throws AttachmentException {
        FileOutputStream fos = null;
        InputStream is = inputStream;
        try {
            File file = createTemporaryFile();
            fos = new FileOutputStream(file);

            int nRead;
            byte[] data = new byte[BUFFER_SIZE];

            while ((nRead = is.read(data, 0, data.length)) != -1) {
                fos.write(data, 0, nRead);
            }
            return file;
        } catch (IOException e) {
            throw new AttachmentException("Error creating temporary attachment file", e);
        } finally {
            if (fos != null) {
                IOUtils.closeQuietly(fos);
            }
            // The caller's input stream is closed here as well, so it cannot be reused after this
            // call.
            if (is != null) {
                IOUtils.closeQuietly(is);
            }
        }
    }

    @Override
    public File createTemporaryFileFrom(String filename, String base64Content) throws AttachmentException {
        FileOutputStream fos = null;
        try {
            File file = createTemporaryFile();
            fos = new FileOutputStream(file);
            String base64ContentOnly = base64Content;
            // A data URL such as data:image/png;base64,AAAA keeps only the text after the first
            // comma, here AAAA; plain base64 is decoded as it is.
            if (base64Content.startsWith("data:")) {
                base64ContentOnly = base64Content.split(",")[1];
            }
            fos.write(Base64.decode(base64ContentOnly));
            return file;
        } catch (IOException e) {
            throw new AttachmentException("Error creating temporary attachment file from base64 content", e);
        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    private File createTemporaryFile() throws IOException {
        File file = File.createTempFile(DEFAULT_TEMPORARY_FILE_PREFIX, DEFAULT_TEMPORARY_FILE_EXTENSION);
        // Files left behind, for example when an upload is rejected after decoding, are removed
        // when the JVM exits; a stored upload has already been renamed or deleted by then.
        file.deleteOnExit();
        return file;
    }

}
