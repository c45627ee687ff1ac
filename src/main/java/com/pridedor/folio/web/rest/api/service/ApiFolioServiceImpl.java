/*
 * Implements the REST folio operations on top of the core folio services and DAOs. Every method
 * wraps its body in a command run by a helper from AbstractResultService. Listing, loading,
 * creating and custom field updates use doWithUserWithAccessFolioPermission with only the user.
 * Baselines, expenditures, team and custom field reads use doWithUserWithFolioBrowsePermission and
 * pass the folio as well. Core outcomes are checked with isValid; errors are re-wrapped with a
 * null value, and valid results are mapped to REST model types. folioDao, positionDao and
 * datePickerHelper are inherited from the base class.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.customfield.ICustomField;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.FolioEditService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.api.model.Baseline;
import com.pridedor.folio.web.rest.api.model.CustomFieldValue;
import com.pridedor.folio.web.rest.api.model.CustomFields;
import com.pridedor.folio.web.rest.api.model.Expenditures;
import com.pridedor.folio.web.rest.api.model.Folio;
import com.pridedor.folio.web.rest.api.model.FolioBasic;
import com.pridedor.folio.web.rest.api.model.Team;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.FolioListEntry;
import com.pridedor.folio.web.rest.folio.FolioListModel;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiFolioServiceImpl extends AbstractResultService implements ApiFolioService {
    @Autowired
    private ExpenseDao expenseDao;
    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;
    @Autowired
    private CustomFieldDao customFieldDao;
    @Autowired
    private FolioService folioService;
    @Autowired
    private FolioEditService folioEditService;
    @Autowired
    private BaselineDao baselineDao;

    @Override
    public ServiceOutcome<List<FolioBasic>> getFolios(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<FolioBasic>>>() {
            @Override
            public ServiceOutcome<List<FolioBasic>> execute() throws Exception {
                // The list starts empty, so a user with no folios gets an empty list rather than
                // an error.
                final List<FolioBasic> folios = Lists.newArrayList();
                ServiceOutcome<FolioListModel> allFolios = folioService.getAllFolios(user);
                if (!allFolios.isValid()) {
                    return ServiceOutcomeImpl.from(allFolios.getErrorCollection(), null);
                }
                // Each list entry is converted with the date helper. The factory sits on the REST
                // Folio class but returns the lighter FolioBasic view.
                for (FolioListEntry folioListEntry : allFolios.getReturnedValue().folios) {
                    FolioBasic folio = Folio.fromListEntry(folioListEntry, datePickerHelper);
                    folios.add(folio);
                }
                return ServiceOutcomeImpl.ok(folios);
            }
        });
    }

    @Override
    public ServiceOutcome<Long> create(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Long>>() {
            @Override
            public ServiceOutcome<Long> execute() throws Exception {
                // The default folio is loaded on every call and passed to the conversion together
                // with the user and the date helper.
                FolioRequestEntry folioCreationRequest = folio
                        .toFolioRequestEntry(user, folioDao.loadDefaultFolio(), datePickerHelper);
                ServiceOutcome<FolioListEntry> folioCreationOutcome = folioService.create(user, folioCreationRequest);
                if (!folioCreationOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(folioCreationOutcome.getErrorCollection(), null);
                }
                // Only the id of the created list entry is returned.
                return ServiceOutcomeImpl.ok(folioCreationOutcome.getReturnedValue().id);
            }
        });
    }

    @Override
    public ServiceOutcome<List<Baseline>> getBaselines(final FolioUser user, final com.pridedor.folio.model.Folio folio,
                                                       final boolean includeCostsBaselines,
                                                       final boolean includeRevenuesBaselines) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<List<Baseline>>>() {
            @Override
            public ServiceOutcome<List<Baseline>> execute() throws Exception {
                List<com.pridedor.folio.model.expense.Baseline> baselines = Lists.newArrayList();
                // Costs baselines come from the BUDGET collection and revenue baselines from the
                // PLANNED collection. When both flags are set, budget baselines come first in the
                // list.
                if (includeCostsBaselines) {
                    baselines.addAll(baselineDao.getBaselines(folio.getId(), ExpenditureCollectionType.BUDGET));
                }
                if (includeRevenuesBaselines) {
                    baselines.addAll(baselineDao.getBaselines(folio.getId(), ExpenditureCollectionType.PLANNED));
                }
                return ServiceOutcomeImpl.ok(Baseline.fromModels(baselines));
            }
        });
    }

    @Override
    public ServiceOutcome<Folio> getFolio(final FolioUser user, final Long folioId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Folio>>() {
            @Override
            public ServiceOutcome<Folio> execute() throws Exception {
                // The core service resolves folioId and supplies the error outcome when that
                // fails. On success, the model is wrapped in a new REST Folio.
                ServiceOutcome<com.pridedor.folio.model.Folio> folio = folioService.getFolio(user, folioId);
                if (!folio.isValid()) {
                    return ServiceOutcomeImpl.from(folio.getErrorCollection(), null);
                }
                return ServiceOutcomeImpl.ok(new Folio(folio.getReturnedValue()));
            }
        });
    }

    @Override
    public ServiceOutcome<Expenditures> getExpenditures(final FolioUser user, final com.pridedor.folio.model.Folio folio,
                                                        final Long baselineId, final boolean actual,
                                                        final boolean revenue) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<Expenditures>>() {
            @Override
            public ServiceOutcome<Expenditures> execute() throws Exception {
                Expenditures expenditures = new Expenditures();
                // getType turns the two flags into one collection type. The expense lookup and the
                // position lookup both use that type and the same baselineId, so both kinds of
                // item come from the same collection and baseline.
                ExpenditureCollectionType expenditureCollectionType = ExpenditureCollectionType.getType(actual, revenue);
                for (Expense expense : expenseDao.getExpenses(folio, expenditureCollectionType, baselineId)) {
                    // Custom field values are loaded per item, one DAO call each, before the item
                    // is added. Expenses are added with the folio, positions without it.
                    expense.setCustomFieldValues(customFieldDao.getCustomFieldValues(expense));
                    expenditures.add(expense, folio);
                }
                for (Position position : positionDao.getPositions(folio, expenditureCollectionType, baselineId)) {
                    position.setCustomFieldValues(customFieldDao.getCustomFieldValues(position));
                    expenditures.add(position);
                }
                return ServiceOutcomeImpl.ok(expenditures);
            }
        });
    }

    @Override
    public ServiceOutcome<Team> getTeam(final FolioUser user, final com.pridedor.folio.model.Folio folio) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<Team>>() {
            @Override
            public ServiceOutcome<Team> execute() throws Exception {
                // The team is built only from positions in the ACTUAL collection. It uses the
                // getPositions overload without a baseline id.
                List<Position> actualPositions = positionDao.getPositions(folio, ExpenditureCollectionType.ACTUAL);
                return ServiceOutcomeImpl.ok(new Team(actualPositions));
            }
        });
    }

    @Override
    public ServiceOutcome<CustomFields> getCustomFields(final FolioUser user, final com.pridedor.folio.model.Folio folio) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<CustomFields>>() {
            @Override
            public ServiceOutcome<CustomFields> execute() throws Exception {
                List<ICustomField> customFields = Lists.newArrayList();
                // The folio's own sorted custom fields come first, followed by the default folio's
                // fields, so the result mixes fields from both sources.
                customFields.addAll(folio.getSortedCustomFields());
                customFields.addAll(folioDao.loadDefaultFolio().getFolioCustomFields());
                return ServiceOutcomeImpl.ok(new CustomFields(customFields));
            }
        });
    }

    @Override
    public ServiceOutcome<CustomFieldValue> updateCustomFieldValue(final FolioUser user, final com.pridedor.folio.model.Folio folio,
                                                                   final CustomFieldValue customFieldValue) {
        // This method modifies a specific folio but checks only the access permission with the
        // user; it does not call the folio browse check.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldValue>>() {
            @Override
            public ServiceOutcome<CustomFieldValue> execute() throws Exception {
                // The stored custom field is looked up by the id in the request. If none is found,
                // the edit service is not called, and a validation error with the localized text
                // for kt.field.error.none is returned.
                FolioCustomField folioCustomField = folioCustomFieldDao.getFolioCustomField(customFieldValue.id);
                if (folioCustomField != null) {
                    CustomFieldEntry customFieldEntry = customFieldValue.toCustomFieldEntry();
                    // The style always comes from the stored field and overwrites whatever the
                    // converted entry carried, so a style sent by the client is not used.
                    customFieldEntry.style = folioCustomField.getFieldStyle();
                    ServiceOutcome<CustomFieldGroup> customFieldGroup = folioEditService
                            .updateFolioCustomFieldValue(user, folio, customFieldEntry);
                    if (!customFieldGroup.isValid()) {
                        return ServiceOutcomeImpl.from(customFieldGroup.getErrorCollection(), null);
                    }
                    // On success, the caller's own CustomFieldValue is returned as-is, not the
                    // CustomFieldGroup produced by the edit service.
                    return ServiceOutcomeImpl.ok(customFieldValue);
                }
                return ServiceOutcomeImpl.error(user.getI18n().getText("kt.field.error.none"), ErrorCollection.Reason.VALIDATION_FAILED);
            }
        });
    }
}
