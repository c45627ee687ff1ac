/*
 * Creates, lists, updates and deletes a folio's baselines per expenditure type, and discards draft
 * expenditures. Each public method runs its body as a command inside an inherited permission
 * wrapper, either folio edit, folio browse or general access. Where a mode string is taken, it is
 * upper-cased and mapped to ExpenditureCollectionType. Creation first validates the entry, then
 * requires audit changes recorded since the current baseline. Only then does it persist the
 * baseline and pass it to the expense service. Updates and deletes go through
 * loadBaselineForEdition, which checks that the baseline exists and that the user may edit it and
 * its folio.
 */
package com.pridedor.folio.service.budget;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.AuditRecords;
import com.pridedor.folio.service.api.BaselineService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaselineServiceImpl extends AbstractResultService implements BaselineService {

    @Autowired
    private BaselineDao baselineDao;

    @Autowired
    private FolioDao folioDao;

    @Autowired
    private ExpenseDao expenseDao;

    @Autowired
    private BaselineFactory baselineFactory;

    @Autowired
    private BaselineValidator baselineValidator;

    @Autowired
    private AuditRecords auditRecords;

    @Autowired
    private ExpenseService expenseService;

    @Override
    public ServiceOutcome<BaselineEntry> setBaseline(final FolioUser user, final Folio folio, final String mode,
                                                     final BaselineEntry baseline) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<BaselineEntry>>() {
            @Override
            public ServiceOutcome<BaselineEntry> execute() throws Exception {
                // Field validation runs before the audit query, so an invalid entry returns at
                // once with its field errors and a null value.
                ErrorCollection errorCollection = baselineValidator.validateBaseline(user, baseline);

                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                // A mode that matches no constant, such as "abc", makes valueOf throw
                // IllegalArgumentException; a null mode throws NullPointerException.
                ExpenditureCollectionType expenditureType = ExpenditureCollectionType.valueOf(mode.toUpperCase());

                errorCollection.addErrorCollection(assertChangesExistSinceLastBaseline(user, folio, expenditureType));

                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                // The creation time is TimeUtils.now(). Later audit queries use this time as their
                // cut-off for changes recorded since this baseline.
                Baseline savedBaseline = baselineDao.persist(user, Baseline.createFieldsMap(baseline.name, baseline.description,
                        baseline.approvedBy != null ? baseline.approvedBy.userKey : null, TimeUtils.now(), expenditureType, folio.getId()));

                // The expense service gets the saved baseline returned by persist, not the
                // incoming entry.
                expenseService.setBaseline(user, folio, expenditureType, savedBaseline);

                return ServiceOutcomeImpl.ok(baselineFactory.buildBaselineEntryFrom(user, folio, savedBaseline));
            }
        });
    }

    @Override
    public ServiceOutcome<List<BaselineEntry>> getBaselines(final FolioUser user, final Folio folio, final String mode) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<List<BaselineEntry>>>() {
            @Override
            public ServiceOutcome<List<BaselineEntry>> execute() throws Exception {
                // Each stored baseline of the type is mapped through the factory, so the edit flag
                // is computed per baseline for this user.
                List<Baseline> baselines = baselineDao.getBaselines(folio.getId(), ExpenditureCollectionType.valueOf(mode.toUpperCase()));
                List<BaselineEntry> baselineEntries = Lists.newArrayList(Iterables.transform(baselines, new Function<Baseline, BaselineEntry>() {
                    @Override
                    public BaselineEntry apply(Baseline baseline) {
                        return baselineFactory.buildBaselineEntryFrom(user, folio, baseline);
                    }
                }));

                return ServiceOutcomeImpl.ok(baselineEntries);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> deleteBaseline(final FolioUser user, final Long baselineId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                ServiceOutcome<Baseline> baselineServiceOutcome = loadBaselineForEdition(user, baselineId);

                if (!baselineServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(baselineServiceOutcome.getErrorCollection(), null);
                }

                // The baseline is soft-deleted before its expenditures are removed. If that
                // removal fails, the error is returned and the soft delete stays in place.
                baselineDao.softDelete(user, baselineId);

                Baseline baseline = baselineServiceOutcome.getReturnedValue();
                ServiceOutcome<Boolean> booleanServiceOutcome = expenseService.deleteExpenditures(user, baseline);

                if (!booleanServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(booleanServiceOutcome.getErrorCollection(), null);
                }

                // Success is an outcome with no errors and a null value.
                return ServiceOutcomeImpl.from(new SimpleErrorCollection(), null);
            }
        });
    }

    @Override
    public ServiceOutcome<BaselineEntry> updateBaseline(final FolioUser user, final Long baselineId, final BaselineEntry baseline) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BaselineEntry>>() {
            @Override
            public ServiceOutcome<BaselineEntry> execute() throws Exception {
                ServiceOutcome<Baseline> baselineServiceOutcome = loadBaselineForEdition(user, baselineId);

                if (!baselineServiceOutcome.isValid()) {
                    return ServiceOutcomeImpl.from(baselineServiceOutcome.getErrorCollection(), null);
                }

                Baseline baselineToModify = baselineServiceOutcome.getReturnedValue();

                // update is given the loaded model, and that same model is what baselineDao.update
                // saves next.
                baseline.update(baselineToModify);

                baselineDao.update(user, baselineToModify);

                // The caller's entry is returned as it was passed in, together with the load
                // outcome's error collection, which holds no errors at this point.
                return ServiceOutcomeImpl.from(baselineServiceOutcome.getErrorCollection(), baseline);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> deleteDraft(final FolioUser user, final Folio folio, final ExpenditureCollectionType expenditureType) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // Draft expenses and every position of the type are soft-deleted before the
                // baseline and audit trail are reset. positionDao is inherited.
                for (Expense expense : expenseDao.getDraftExpenses(folio, expenditureType)) {
                    expenseDao.softDelete(user, expense);
                }

                for (Position position : positionDao.getPositions(folio, expenditureType)) {
                    positionDao.softDelete(user, position);
                }

                Maybe<Baseline> currentBaseline = baselineDao.getCurrentBaseline(folio.getId(), expenditureType);

                if (currentBaseline.isDefined()) {
                    // With a current baseline, the expense service marks that baseline as draft,
                    // and only the audit changes recorded after its creation time are removed. The
                    // budget then no longer shows as modified against it.
                    ServiceOutcome<Boolean> baselineAsDraft = expenseService.setBaselineAsDraft(user, folio, expenditureType, currentBaseline.get());

                    if (!baselineAsDraft.isValid()) {
                        return ServiceOutcomeImpl.from(baselineAsDraft.getErrorCollection(), null);
                    }

                    // The local named auditRecords is already in scope in its own initializer.
                    // That is why the field must be reached through BaselineServiceImpl.this here,
                    // while the else branch can use the plain name.
                    ServiceOutcome<Boolean> auditRecords = BaselineServiceImpl.this.auditRecords.deleteRecordedChangesSince(user, folio, expenditureType, currentBaseline.get().getCreated());

                    if (!auditRecords.isValid()) {
                        return ServiceOutcomeImpl.from(auditRecords.getErrorCollection(), null);
                    }
                } else {
                    // With no baseline for this type, every recorded change for the type is
                    // deleted.
                    ServiceOutcome<Boolean> booleanServiceOutcome = auditRecords.deleteRecordedChanges(user, folio, expenditureType);

                    if (!booleanServiceOutcome.isValid()) {
                        return ServiceOutcomeImpl.from(booleanServiceOutcome.getErrorCollection(), null);
                    }
                }
                return ServiceOutcomeImpl.ok(true);
            }
        });
    }

    /**
     * Checks run in a fixed order. A missing baseline gives NOT_FOUND. A missing folio, or a
     * baseline this user may not edit, gives FORBIDDEN. Last comes the folio edit check, whose
     * errors are returned with a null value.
     */
    private ServiceOutcome<Baseline> loadBaselineForEdition(final FolioUser user, final Long baselineId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Baseline>>() {
            @Override
            public ServiceOutcome<Baseline> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                Baseline baselineToUpdate = baselineDao.load(baselineId);

                if (baselineToUpdate == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.baseline.not.found"), ErrorCollection.Reason.NOT_FOUND);
                }

                Folio folio = folioDao.load(baselineToUpdate.getFolioId());

                if (folio == null || !user.canEdit(folio, baselineToUpdate)) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.baseline.modified.by.approver.only"), ErrorCollection.Reason.FORBIDDEN);
                }

                errorCollection.addErrorCollection(assertUserCanEditFolio(user, folio));

                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                return ServiceOutcomeImpl.ok(baselineToUpdate);
            }
        });
    }

    /**
     * When no baseline exists yet, an empty collection is returned, so the first baseline of a
     * type always passes. Errors from the audit query are passed through. With a baseline created
     * at time T and no changes recorded after T, a VALIDATION_FAILED message naming that baseline
     * and its formatted creation time is returned.
     */
    private ErrorCollection assertChangesExistSinceLastBaseline(FolioUser user, Folio folio, ExpenditureCollectionType expenditureType) {
        Maybe<Baseline> currentBaseline = baselineDao.getCurrentBaseline(folio.getId(), expenditureType);

        SimpleErrorCollection simpleErrorCollection = new SimpleErrorCollection();
        if (!currentBaseline.isDefined()) {
            return simpleErrorCollection;
        }

        ServiceOutcome<Boolean> booleanServiceOutcome = auditRecords.hasRecordedChangesSince(user, folio, expenditureType, currentBaseline.get().getCreated());

        if (!booleanServiceOutcome.isValid()) {
            return booleanServiceOutcome.getErrorCollection();
        }

        if (currentBaseline.isDefined() && !booleanServiceOutcome.getReturnedValue()) {
            return ErrorCollectionUtils.anErrorMessage(user.getI18n().getText("kt.folio.baseline.already.exists", currentBaseline.get().getName(), datePickerHelper.parseDateAndTimeToString(currentBaseline.get().getCreated())), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return simpleErrorCollection;
    }

}
