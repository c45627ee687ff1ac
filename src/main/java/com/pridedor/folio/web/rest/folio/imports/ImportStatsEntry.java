/*
 * Collects the counts and row-level errors for a single import run. The import code reports each
 * row by calling exactly one of addImportedRow, addSkippedRow or addRejectedRow. Each call adds
 * one to totalProcessed and to one category count. For example, 7 imported, 2 skipped and 1
 * rejected rows give totalProcessed 10.
 */
package com.pridedor.folio.web.rest.folio.imports;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.ImportRow;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ImportStatsEntry extends RestTemplate {

    /**
     * The imported result, of any RestTemplate type.
     */
    @XmlElement
    public RestTemplate importedData;

    @XmlElement
    public int totalProcessed;

    @XmlElement
    public int imported;

    @XmlElement
    public int skipped;

    @XmlElement
    public int rejected;

    @XmlElement
    public String fileName;

    @XmlElement
    private List<ImportErrorEntry> skippedRows = Lists.newArrayList();

    @XmlElement
    private List<ImportErrorEntry> rejectedRows = Lists.newArrayList();

    public ImportStatsEntry() {
    }

    public ImportStatsEntry(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Records the row's line index and validation error. The entry's category, type and name stay
     * null.
     */
    public void addSkippedRow(ImportRow row) {
        totalProcessed++;
        skipped++;
        ImportErrorEntry entry = new ImportErrorEntry();
        entry.errorLine = row.getLineIndex();
        entry.errorDescription = row.getValidationError();
        skippedRows.add(entry);
    }

    /**
     * Imported rows are counted only, and no per-row entry is kept.
     */
    public void addImportedRow(ImportRow row) {
        totalProcessed++;
        imported++;
    }

    /**
     * Returns a new list, so changes a caller makes do not affect the stored rows.
     */
    public List<ImportErrorEntry> getSkippedRows() {
        return Lists.newArrayList(Iterables.unmodifiableIterable(skippedRows));
    }

    public List<ImportErrorEntry> getRejectedRows() {
        return Lists.newArrayList(Iterables.unmodifiableIterable(rejectedRows));
    }

    /**
     * Works like addSkippedRow, but counts the row as rejected and stores it in rejectedRows.
     */
    public void addRejectedRow(ImportRow row) {
        totalProcessed++;
        rejected++;
        ImportErrorEntry entry = new ImportErrorEntry();
        entry.errorLine = row.getLineIndex();
        entry.errorDescription = row.getValidationError();
        rejectedRows.add(entry);
    }
}
