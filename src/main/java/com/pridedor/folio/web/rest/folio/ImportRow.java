/*
 * Tracks the outcome of one import line, identified by its line index, and reports it to an
 * ImportStatsEntry. Each outcome method adds the row to the stats only on its first call, so
 * repeated calls do not count the row twice. The rejected and skipped methods also store the
 * message, and isValid stays true only while that message is null.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;

public class ImportRow {
    protected int lineIndex;
    protected String validationError;
    protected boolean imported = false;
    protected boolean rejected = false;
    protected boolean skipped = false;

    public ImportRow(int lineIndex) {
        this.lineIndex = lineIndex;
    }

    public boolean isValid() {
        return validationError == null;
    }

    public String getValidationError() {
        return validationError;
    }

    private void setValidationError(String validationError) {
        this.validationError = validationError;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void imported(ImportStatsEntry stats) {
        if (!imported) {
            stats.addImportedRow(this);
        }
        imported = true;
    }

    public void rejected(ImportStatsEntry stats, String errorMessage) {
        if (!rejected) {
            // A second rejection keeps the first message; skipped can still overwrite it once.
            setValidationError(errorMessage);
            stats.addRejectedRow(this);
        }
        rejected = true;
    }

    public void skipped(ImportStatsEntry stats, String errorMessage) {
        if (!skipped) {
            setValidationError(errorMessage);
            stats.addSkippedRow(this);
        }
        skipped = true;
    }
}
