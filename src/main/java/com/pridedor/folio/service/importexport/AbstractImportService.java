/*
 * Reads the header columns of an uploaded CSV and pairs them with the fields a subclass allows for
 * the given import type, returning them together in a FileMapEntry. An empty column list and a
 * CsvReadException both produce the same localized failure outcome.
 */
package com.pridedor.folio.service.importexport;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.importexport.csv.CsvHandlingService;
import com.pridedor.folio.service.importexport.csv.CsvReadException;
import com.pridedor.folio.web.rest.folio.imports.ColumnEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.FileMapEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractImportService extends AbstractResultService {

  @Autowired
  private CsvHandlingService csvHandlingService;

  /**
   * Available fields are fetched only after at least one column is read. Their outcome's returned
   * value is used without checking whether it is valid.
   */
  public ServiceOutcome<FileMapEntry> buildFileMapping(FolioUser user, Folio folio, String csv, String type) {
    FileMapEntry entry = new FileMapEntry(type);

    try {
      List<ColumnEntry> columnEntries = csvHandlingService.readColumns(csv);
      if (columnEntries.isEmpty()) {
        return failedImportOutcome(user);
      }

      entry.addAvailableField(getAvailableFields(user, folio, type).getReturnedValue());
      entry.addHeaderColumns(columnEntries);
    } catch (CsvReadException e) {
      return failedImportOutcome(user);
    }

    return ServiceOutcomeImpl.ok(entry);
  }

  protected abstract ServiceOutcome<List<FieldEntry>> getAvailableFields(FolioUser user, Folio folio, String type);

  /**
   * Builds an outcome with no value and a single localized error of reason SERVER_ERROR.
   */
  private ServiceOutcome<FileMapEntry> failedImportOutcome(FolioUser user) {
    ErrorCollection errors = new SimpleErrorCollection();
    errors.addError(user.getI18n().getText("kt.import.fail"), user.getI18n().getText("kt.import.fail.to.read.file"),
        ErrorCollection.Reason.SERVER_ERROR);
    return ServiceOutcomeImpl.from(errors, null);
  }
}
