/*
 * Adds, updates, deletes and replaces a position's allocations. Each public operation runs inside
 * one of the inherited doWithUser permission wrappers and returns a ServiceOutcome whose error
 * collection carries validation, conflict or not-found errors. Overloads that take ids resolve the
 * position, and the folio when it is not given, through the inherited DAOs, then delegate to the
 * position-based methods. Adds and updates validate the entry, build an Allocation over the parsed
 * period and merge it into the position's current allocations through MemberAllocations. They then
 * persist the changed allocations and reset and re-initialize the position's allocation state.
 */
package com.pridedor.folio.service.allocation;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.AllocationAlreadyExistsException;
import com.pridedor.folio.model.member.AllocationDao;
import com.pridedor.folio.model.member.MemberAllocations;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.AllocationService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioAllocationServiceImpl extends AbstractResultService implements AllocationService {

    @Autowired private AllocationDao allocationDao;
    /**
     * Shared by add, update and replace, so all three apply the same date, wage and weight rules
     * before anything is written.
     */
    @Autowired private AllocationValidator allocationValidator;

    @Override
    public ServiceOutcome<Boolean> addAllocation(final FolioUser user, final Folio folio, final Position position, final AllocationEntry entry) {
        // Requires folio-update permission. When validation fails, nothing is written and the
        // errors come back with a false value.
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {

                final ErrorCollection errorCollection = allocationValidator.validateAllocation(user, position, entry);
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, false);
                }

                final Period period = new Period(datePickerHelper.parseToDate(entry.startDate), datePickerHelper.parseToDate(entry.endDate));
                // Unlike the update path, no id is passed to anAllocation here, so the allocation
                // is built as a new one for the merge to place among the existing periods.
                final Allocation newAllocation = Allocation.anAllocation(
                        period,
                        entry.weight,
                        folio,
                        position);
                ServiceOutcome<Boolean> updateAllocationsOutcome = updatePositionAllocations(user, folio, position, newAllocation);

                // A period conflict arrives here as an outcome with a null value; copying its
                // errors into a fresh outcome makes the value false.
                if (!updateAllocationsOutcome.isValid()) {
                    // an error occurred while saving the position's allocations
                    return ServiceOutcomeImpl.from(updateAllocationsOutcome.getErrorCollection(), false);
                }
                return ServiceOutcomeImpl.ok(true);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> addAllocations(final FolioUser user, final Folio folio, final Position position, final List<AllocationEntry> entries) {
        // Only access permission is checked at this level. Each addAllocation call then runs its
        // own folio-update permission check.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                // Entries are added one at a time, and the loop stops at the first entry that
                // yields errors. With three entries where the second is invalid, the first is
                // persisted, the second returns its errors and the third is never tried.
                for (AllocationEntry allocationEntry : entries) {
                    ServiceOutcome<Boolean> booleanServiceOutcome = addAllocation(user, folio, position, allocationEntry);
                    errorCollection.addErrorCollection(booleanServiceOutcome.getErrorCollection());
                    if (errorCollection.hasAnyErrors()) {
                        return ServiceOutcomeImpl.from(errorCollection, null);
                    }
                }
                return ServiceOutcomeImpl.ok(true);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> addAllocation(final FolioUser user, final Folio folio, final Long positionId, final AllocationEntry entry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // A null position becomes a NOT_FOUND outcome before the validator or the
                // position-based addAllocation is reached.
                final Position position = positionDao.load(folio, positionId);
                if (position == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
                }
                return addAllocation(user, folio, position, entry);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> updateAllocation(final FolioUser user, final Folio folio, final Long positionId, final AllocationEntry entry) {
        // Requires folio-update permission, unlike the id-only update, which checks only access
        // and then calls this overload.
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                final Position position = positionDao.load(folio, positionId);
                if (position == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
                }
                return updateAllocation(user, folio, position, entry);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> updateAllocation(final FolioUser user, final Long allocationId, final AllocationEntry allocationEntry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // The id from the caller overwrites any id already in the entry. The private
                // update passes it into Allocation.anAllocation to say which allocation is being
                // changed.
                allocationEntry.id = allocationId;
                final Position position = positionDao.findByAllocationId(allocationId);
                if (position == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
                }
                // The folio comes from the position rather than from the caller, and the
                // folio-update permission check happens in the overload called next.
                Folio folio = folioDao.findByPositionId(position.getId());
                return updateAllocation(user, folio, position.getId(), allocationEntry);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> deleteAllocation(final FolioUser user, final Folio folio, final Long allocationId) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // This lookup uses the folio as well as the allocation id, while the id-only
                // delete looks up the position by allocation id alone.
                final Position position = positionDao.findByAllocationId(folio, allocationId);
                if (position == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
                }
                // A position must keep at least one allocation. With one allocation the delete is
                // refused with VALIDATION_FAILED; with two it goes ahead.
                if (position.getAllocations().size() == 1) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.allocation.error.delete.single"), ErrorCollection.Reason.VALIDATION_FAILED);
                }

                allocationDao.softDelete(user, allocationId);
                // The caches are reset after the soft delete so the position's state is rebuilt
                // rather than reused with the old allocation list.
                resetPositionCaches(folio, position);

                return ServiceOutcomeImpl.ok(true);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> deleteAllocation(final FolioUser user, final Long allocationId) {
        // Only access permission is checked here; the folio overload it delegates to adds the
        // folio-update permission check.
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                final Position position = positionDao.findByAllocationId(allocationId);
                if (position == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
                }
                Folio folio = folioDao.findByPositionId(position.getId());
                return deleteAllocation(user, folio, allocationId);
            }
        });
    }

    @Override
    public ServiceOutcome<Boolean> replaceAllocations(final FolioUser user, final Folio folio, final Position position, final List<AllocationEntry> newAllocations) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                // Every new entry is validated before the existing allocations are deleted, so an
                // invalid list leaves the position as it was.
                for (AllocationEntry entry : newAllocations) {
                    ErrorCollection errorCollection = allocationValidator.validateAllocation(user, position, entry);
                    if (errorCollection.hasAnyErrors()) {
                        return ServiceOutcomeImpl.from(errorCollection, false);
                    }
                }
                // addAllocations validates each entry again and stops at the first failure, such
                // as a conflict between two new entries. In that case the position keeps only the
                // new entries added before the failing one, because the old ones are already
                // deleted.
                deleteAllocations(folio, position);
                return addAllocations(user, folio, position, newAllocations);
            }
        });
    }

    private void deleteAllocations(Folio folio, Position position) {
        allocationDao.deleteAllocations(position.getId());
        // The in-memory list is cleared as well as the stored rows, because the merge in
        // updatePositionAllocations starts from position.getAllocations().
        position.clearAllocations();
        resetPositionCaches(folio, position);
    }

    /**
     * Follows the same steps as adding but carries the entry's id into the Allocation. On
     * validation errors it returns a null value rather than false.
     */
    private ServiceOutcome<Boolean> updateAllocation(FolioUser user, Folio folio, Position position, AllocationEntry entry) {
        ErrorCollection errorCollection = allocationValidator.validateAllocation(user, position, entry);
        if (errorCollection.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errorCollection, null);
        }

        final Period period = new Period(datePickerHelper.parseToDate(entry.startDate), datePickerHelper.parseToDate(entry.endDate));
        final Allocation allocationToUpdate = Allocation.anAllocation(
                    entry.id,
                    period,
                    entry.weight,
                    folio,
                    position);

        return updatePositionAllocations(user, folio, position, allocationToUpdate);
    }

    /**
     * Merges the new allocation into the position's allocations and persists the resulting changes.
     * An allocation conflicting with an existing one is reported as a validation error.
     */
    private ServiceOutcome<Boolean> updatePositionAllocations(FolioUser user, Folio folio, Position position, Allocation newAllocation) {
        try {
            // The merge starts from the position's in-memory allocations. addOrUpdateAllocation
            // returns the allocations to save and throws AllocationAlreadyExistsException,
            // carrying the clashing allocation, when periods conflict.
            MemberAllocations memberAllocations = new MemberAllocations(position.getAllocations());
            List<Allocation> allocationsToSave = memberAllocations.addOrUpdateAllocation(newAllocation);
            persistAllocationChanges(user, position, allocationsToSave);

            // Resetting and re-initializing come after persisting, so the position's allocations
            // are rebuilt through the DAO from what was just saved.
            resetPositionCaches(folio, position);
            positionDao.initializeAllocations(folio, position);

            return ServiceOutcomeImpl.from(new SimpleErrorCollection(), true);
        } catch (AllocationAlreadyExistsException e) {
            // The conflict becomes one general error message that quotes the conflicting
            // allocation's start and end dates as formatted by the date helper.
            ErrorCollection errorCollection = errorForConflictingAllocation(user, e.getConflictingAllocation());
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
    }

    /**
     * Works in two passes. Non-transient allocations are updated first, then transient ones are
     * persisted as new rows from a field map tied to the position id. For a list holding new A and
     * existing B, B is updated before A is inserted.
     */
    private List<Allocation> persistAllocationChanges(final FolioUser user, final Position position, List<Allocation> allocationsToSave) {
        List<Allocation> savedAllocations = Lists.newArrayList();
        for (Allocation allocationToSave : allocationsToSave) {
            if (!allocationToSave.isTransient()) {
                savedAllocations.add(allocationDao.update(user, allocationToSave));
            }
        }
        for (Allocation allocationToSave : allocationsToSave) {
            if (allocationToSave.isTransient()) {
                savedAllocations.add(allocationDao.persist(user, Allocation.createFieldsMap(
                        allocationToSave.getStartDate(),
                        allocationToSave.getEndDate(),
                        allocationToSave.getPercentage(),
                        position.getId())));
            }
        }

        return savedAllocations;
    }

    private ErrorCollection errorForConflictingAllocation(FolioUser user, Allocation conflictingAllocation) {
        ErrorCollection errors = new SimpleErrorCollection();
        // Uses addErrorMessage rather than a field-keyed error, so the conflict is not attached to
        // the startDate or endDate field.
        errors.addErrorMessage(user.getI18n().getText("kt.allocation.error.period.conflict",
                datePickerHelper.parseDateToString(conflictingAllocation.getPeriod().start()),
                datePickerHelper.parseDateToString(conflictingAllocation.getPeriod().end())),
                ErrorCollection.Reason.VALIDATION_FAILED);
        return errors;
    }
}
