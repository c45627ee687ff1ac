/*
 * Contract for turning stored baselines into REST baseline entries for a given user and folio,
 * either one at a time or from a varargs list.
 */
package com.pridedor.folio.service.budget;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.util.List;

public interface BaselineFactory {

    List<BaselineEntry> buildBaselineEntriesFrom(FolioUser user, Folio folio, Baseline... baseline);

    BaselineEntry buildBaselineEntryFrom(FolioUser user, Folio folio, Baseline original);
}
