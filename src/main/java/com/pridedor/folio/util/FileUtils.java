package com.pridedor.folio.util;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * @return the file's absolute path, or "null" for no file.
     */
    public static String nullSafeAbsolutePathOf(File file) {
        // The text "null" comes back for no file, never a null reference.
        return file == null ? "null" : file.getAbsolutePath();
    }

    /**
     * Closes the reader, if any, ignoring a failure to close.
     */
    public static void closeCsvReaderQuietly(CSVReader reader) {
        if (reader == null) {
            return;
        }
        try {
            // A failure to close is dropped, so this can run in a finally block without hiding the
            // exception that got there.
            reader.close();
        }
        catch (IOException e) {
            // nothing left to do with a reader that cannot close
        }
    }
}
