/*
 * Carries out adding, reading, updating and deleting the wages of folio positions. Each public
 * method wraps its work in a CommandWithReturn run by doWithUserWithFolioUpdatePermission,
 * doWithUserWithFolioBrowsePermission or doWithUserWithAccessFolioPermission, and lookup or
 * validation failures come back as ServiceOutcome errors. Overloads that take only ids resolve the
 * position, and where needed the folio, then delegate to the overload taking objects, which runs
 * its own permission check inside the outer one. Writes pass through WageValidator first and, only
 * if it finds no errors, go to WageDao, after which position caches are cleared.
 */
package com.pridedor.folio.service.wage;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WageDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.WageService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.WageEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WageServiceImpl extends AbstractResultService implements WageService {

    /**
     * Its error collections decide whether a write goes ahead or its errors are returned with a
     * null value.
     */
    @Autowired
    private WageValidator wageValidator;

    @Autowired
    private WageDao wageDao;

    /**
     * Resolves the position by id within the given folio; a missing position gives a
     * VALIDATION_FAILED error, otherwise the object overload runs nested inside this permission
     * check.
     */
    @Override
    public ServiceOutcome<Wage> addWage(final FolioUser user, final Folio folio, final Long positionId, final WageEntry wageEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Wage>>() {
            @Override
            public ServiceOutcome<Wage> execute() throws Exception {
                Position position = positionDao.load(folio, positionId);

                if (position == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.VALIDATION_FAILED);
                }

                return addWage(user, folio, position, wageEntry);
            }
        });
    }

    /**
     * Stops with the validator's errors and a null value if there are any; otherwise persists a
     * wage built from the parsed start date, the entry's wage and the position id, passing null
     * for the second field.
     */
    @Override
    public ServiceOutcome<Wage> addWage(final FolioUser user, final Folio folio, final Position position, final WageEntry wageEntry) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Wage>>() {
            @Override
            public ServiceOutcome<Wage> execute() throws Exception {
                ErrorCollection errorCollection = wageValidator.validate(user, folio, position, wageEntry);

                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                Wage wage = wageDao.persist(user, Wage.createFieldsMap(datePickerHelper.parseToDate(wageEntry.startDate), null, wageEntry.getWage(), position.getId()));
                // Caches are reset only after the persist; a validation failure returns before
                // reaching this.
                resetPositionCaches(folio, position);
                return ServiceOutcomeImpl.ok(wage);
            }
        });
    }

    /**
     * Creation is left entirely to the DAO, after which only this position's entry is removed from
     * cachedPosition, instead of calling resetPositionCaches.
     */
    @Override
    public ServiceOutcome<List<Wage>> createDefaultWages(final FolioUser user, final Folio folio, final Position position) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<List<Wage>>>() {
            @Override
            public ServiceOutcome<List<Wage>> execute() throws Exception {
                List<Wage> wages = wageDao.createDefaultWages(user, folio, position);
                cachedPosition.remove(position.getId());
                return ServiceOutcomeImpl.ok(wages);
            }
        });
    }


    /**
     * Updates the caller-supplied wageToUpdate; a missing position is reported here as NOT_FOUND,
     * unlike the VALIDATION_FAILED of addWage.
     */
    @Override
    public ServiceOutcome<Wage> updateWage(final FolioUser user, final Folio folio, final Long positionId, final WageEntry wageEntry, final Wage wageToUpdate) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Wage>>() {
            @Override
            public ServiceOutcome<Wage> execute() throws Exception {
                final Position position = positionDao.load(folio, positionId);
                if (position == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
                }
                return updateWage(user, wageEntry,  position, folio, wageToUpdate);

            }
        });
    }

    /**
     * Runs under folio-access permission alone because the folio is known only once it is found
     * from the wage's position; the private overload then checks update permission on that folio.
     */
    @Override
    public ServiceOutcome<Wage> updateWage(final FolioUser user, final Long wageId, final WageEntry wageEntry) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Wage>>() {
            @Override
            public ServiceOutcome<Wage> execute() throws Exception {
                final Position position = positionDao.findByWageId(wageId);
                if (position == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.VALIDATION_FAILED);
                }
                Folio folio = folioDao.findByPositionId(position.getId());
                // The wage id is written into the caller's entry before validation, so the
                // validators receive an entry carrying it.
                wageEntry.id = wageId;
                // The position's wages are initialized before validation and before the wage to
                // update is loaded.
                positionDao.initializeWages(folio, position);

                return updateWage(user, wageEntry, position, folio, wageDao.load(wageId));
            }
        });
    }

    /**
     * Runs both validators and merges their errors, so every problem from either check is reported
     * in one outcome.
     */
    private ServiceOutcome<Wage> updateWage(final FolioUser user, final WageEntry wageEntry, final Position position, final Folio folio, final Wage wageToUpdate) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Wage>>() {
            @Override
            public ServiceOutcome<Wage> execute() throws Exception {
                ErrorCollection errorCollection;

                errorCollection = wageValidator.validateUpdatedWagePeriod(user, folio, position, wageEntry);
                errorCollection.addErrorCollection(wageValidator.validate(user, folio, position, wageEntry));

                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                // The wage object is changed only after validation passes, so a rejected entry
                // leaves it untouched.
                wageToUpdate.setWage(wageEntry.getWage());
                wageToUpdate.setStartDate(datePickerHelper.parseToDate(wageEntry.startDate));
                final Wage wage = wageDao.update(user, wageToUpdate);
                resetPositionCaches(folio, position);
                return ServiceOutcomeImpl.ok(wage);
            }
        });
    }

    /**
     * canDelete runs after the position lookup; if it passes, the wage is soft-deleted, caches are
     * reset and ok(true) is returned.
     */
    @Override
    public ServiceOutcome<Boolean> delete(final FolioUser user, final Folio folio, final Long positionId, final Long wageId) {
        return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                ErrorCollection errorCollection = new SimpleErrorCollection();
                Position position = positionDao.load(folio, positionId);
                if (position == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
                }

                errorCollection.addErrorCollection(wageValidator.canDelete(user, folio, position, wageId));
                if (errorCollection.hasAnyErrors()) {
                    return ServiceOutcomeImpl.from(errorCollection, null);
                }

                wageDao.softDelete(user, wageId);
                resetPositionCaches(folio, position);

                return ServiceOutcomeImpl.ok(true);
            }
        });
    }

    /**
     * Resolves position and folio from the wage id and delegates, so the position is loaded again
     * by id and update permission is checked inside this access check.
     */
    @Override
    public ServiceOutcome<Boolean> delete(final FolioUser user, final Long wageId) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>() {
            @Override
            public ServiceOutcome<Boolean> execute() throws Exception {
                Position position = positionDao.findByWageId(wageId);
                if (position == null) {
                    return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
                }
                Folio folio = folioDao.findByPositionId(position.getId());
                return delete(user, folio, position.getId(), wageId);
            }
        });
    }

    /**
     * A missing wage gives ok with a null value; a wage whose position is absent or belongs to
     * another folio gives NOT_FOUND, so browse permission on this folio does not expose other
     * folios' wages.
     */
    @Override
    public ServiceOutcome<Wage> getWage(final FolioUser user, Folio folio, final Long id) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<Wage>>() {
            @Override
            public ServiceOutcome<Wage> execute() throws Exception {
                // Browse permission is checked, and the wage must belong to a position of this folio.
                Wage wage = wageDao.load(id);
                if (wage != null) {
                    Position position = positionDao.findByWageId(id);
                    if (position == null || !folio.getId().equals(position.getFolioId())) {
                        return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.position.not.found"), ErrorCollection.Reason.NOT_FOUND);
                    }
                }
                return ServiceOutcomeImpl.ok(wage);
            }
        });
    }

    /**
     * Read-only: returns the DAO's wages for the position under browse permission, without
     * validation.
     */
    @Override
    public ServiceOutcome<List<Wage>> getWages(final FolioUser user, final Folio folio, final Position position) {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<List<Wage>>>() {
            @Override
            public ServiceOutcome<List<Wage>> execute() throws Exception {
                return ServiceOutcomeImpl.ok(wageDao.getWages(folio, position));
            }
        });
    }

}
