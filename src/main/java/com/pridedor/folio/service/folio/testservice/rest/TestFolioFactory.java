/*
 * Defines how test code builds exchange-rate entries and folio bundles from model objects and REST
 * entries.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.api.model.expense.Expense;
import com.pridedor.folio.web.rest.api.model.position.Position;
import com.pridedor.folio.web.rest.folio.FolioEntry;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.ScopeEntry;
import com.pridedor.folio.web.rest.tempo.WorkingDaysEntry;

import java.util.List;

public interface TestFolioFactory
{
    TestXRatesEntry buildXRateEntry ( ExchangeRate entity );
    TestFolioEntry buildFolioEntry ( FolioUser folioUser,FolioEntry folioEntry, FolioAccountingEntry accountingEntry, WorkingDaysEntry workingDaysEntry,ScopeEntry scopeEntry,List<Position> positions,List<Expense> expenses );
}
