/*
 * Contract for copying upload data, given either as a stream or as named string content, into a
 * temporary file, failing with AttachmentException.
 */
package com.pridedor.folio.web.rest.folio.attachment;

import com.atlassian.jira.web.util.AttachmentException;

import java.io.File;
import java.io.InputStream;

public interface TemporaryFileRepository {

    File createTemporaryFileFrom(InputStream inputStream) throws AttachmentException;

    File createTemporaryFileFrom(String content, String name) throws AttachmentException;

}
