/*
 * Loads, creates, updates and deletes wage rows, mapping between WageAO entities and Wage models
 * with WageMapper and auditing updates through auditChange. Reads come either from the stored rows
 * or, for positions that apply user rates, from UserWageProvider; both paths then pull the first
 * wage back to the position's earliest allocation date. Writes reject a second non-deleted wage
 * with the same position and start date by raising DuplicateEntityException.
 */
package com.pridedor.folio.model.member;

import static com.pridedor.folio.model.member.WageAO.POSITION_ID;
import static com.pridedor.folio.model.member.WageAO.START_DATE;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.exceptions.DuplicateEntityException;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.mappers.WageMapper;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.service.wage.UserWageProvider;

import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.Validate;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WageDao extends AuditedActiveObjectsDao<WageAO, Wage> {

    @Autowired
    private WageMapper wageMapper;

    @Autowired
    private UserWageProvider userWageProvider;

    @Autowired
    private I18nFactoryService i18nFactoryService;

    /**
     * Chooses the source by position: user rates come from UserWageProvider, otherwise from stored
     * rows.
     */
    public List<Wage> getWages(Folio folio, Position position) {
        return position.isApplyingUserRates() ? getUserWages(folio, position) : getFolioMemberWages(folio, position);
    }

    /**
     * Returns the position's non-deleted rows by ascending start date; that order is what makes
     * index 0 the earliest wage in ensureWagesCoverAllocationPeriod.
     */
    public List<Wage> getFolioMemberWages(Folio folio, Position position) {
        List<Wage> wages = getWages(folio, Query.select(all(Wage.fields()))
                .where(byPositionClause(), position.getId())
                .order(START_DATE + " ASC"));

        ensureWagesCoverAllocationPeriod(folio, position, wages);

        return wages;
    }

    private List<Wage> getUserWages(Folio folio, Position position) {

        List<Wage> wages = userWageProvider.getUserWages(FolioUser.systemUser(i18nFactoryService.getI18n()), folio,
                position);
        ensureWagesCoverAllocationPeriod(folio, position, wages);

        return wages;
    }

    /**
     * Acts only when the position has a first allocation, the list is not empty and the first wage
     * starts after the required date, and it expects the list sorted. Only stored wages are
     * written back; user wages are changed just in the returned list.
     */
    private void ensureWagesCoverAllocationPeriod(Folio folio, Position position, List<Wage> wages) {
        // move the first wage back so it starts no later than the earliest allocation
        LocalDate wageEffectiveDateRequired = position.getEarliestAllocationDate(folio.getStartDate());
        if (position.getFirstAllocation().isDefined() && (wages.size() > 0)
                && wages.get(0).getStartDate().isAfter(wageEffectiveDateRequired)) {
            wages.get(0).setStartDate(wageEffectiveDateRequired);
            if (!position.isApplyingUserRates()) {
                update(FolioUser.systemUser(i18nFactoryService.getI18n()), wages.get(0));
            }
        }
    }

    /**
     * Unlike getFolioMemberWages, this has no not-deleted filter and does not adjust the first
     * wage.
     */
    public List<Wage> getAllWages(Folio folio, Long positionId) {
        return getWages(folio, Query.select(all(Wage.fields())).where(positionIdClause(), positionId)
                .order(START_DATE + " ASC"));
    }

    /**
     * fields must hold POSITION_ID as a Long and a START_DATE value accepted by the LocalDate
     * constructor, such as the Date put there by Wage.createFieldsMap.
     */
    public Wage persist(FolioUser user, Map<String, Object> fields) {
        logDebug("creating a new entity of type %s with fields %s", entityType.getName(), fields);

        if (isDuplicate(fields)) {
            throw new DuplicateEntityException();
        }
        WageAO wageAO = create(user, fields);
        return wageMapper.toModel(wageAO);
    }

    /**
     * Persists each default wage as the system user; a duplicate throws and ends the loop at that
     * wage.
     */
    public List<Wage> createDefaultWages(FolioUser user, Folio folio, Position position) {
        FolioUser systemUser = FolioUser.systemUser(user.getI18n());
        List<Wage> persistedWages = Lists.newArrayList();
        for (Wage defaultWage : userWageProvider.getDefaultWages(systemUser, folio, position)) {
            persistedWages.add(persist(systemUser, defaultWage.createFields(position)));
        }

        return persistedWages;
    }

    public Wage update(FolioUser user, final Wage wageToUpdate) {
        Validate.notNull(wageToUpdate, "Wage object must not be null when updating");
        WageAO wageAO = loadAO(wageToUpdate.getId());
        if (wageAO == null) {
            throw new EntityNotFoundException(WageAO.class, wageToUpdate.getId());
        }
        // The duplicate check leaves out this wage's own row, so saving it with an unchanged start
        // date passes.
        if (isDuplicate(wageAO.getPosition().getId(), wageToUpdate)) {
            throw new DuplicateEntityException();
        }

        // The stored state is read before the mapper overwrites the entity, so the audit receives
        // both the old and the new values.
        Wage originalWage = wageMapper.toModel(wageAO);
        wageMapper.update(wageToUpdate, wageAO);
        wageAO.save();
        auditChange(user, originalWage, wageToUpdate);

        // Returns the argument itself, not a freshly mapped copy.
        return wageToUpdate;
    }

    /**
     * Returns null when no row has this id.
     */
    public Wage load(Long id) {
        WageAO wageAO = loadAO(id);
        if (wageAO != null) {
            return wageMapper.toModel(wageAO);
        }
        return null;
    }

    @Override
    public void delete(Long primaryKey) {
        delete(new WageAO[]{loadAO(primaryKey)});
    }

    /**
     * A null wageId means a new wage, and every non-deleted row with that position and start date
     * counts; otherwise the wage's own row is left out. startDate must not be null.
     */
    public boolean isDuplicate(Long positionId, LocalDate startDate, Long wageId) {
        if (wageId == null) {
            return ao.count(WageAO.class, Query.select().where(duplicateClause(), positionId, startDate.toDate())) > 0;
        } else {
            return ao.count(WageAO.class,
                    Query.select().where(duplicateClauseForUpdate(), positionId, startDate.toDate(), wageId)) > 0;
        }
    }

    private String byPositionClause() {
        return positionIdClause() + " AND " + notDeletedClause();
    }

    private String positionIdClause() {
        return "POSITION_ID = ?";
    }

    private String duplicateClauseForUpdate() {
        return duplicateClause() + " AND " + "ID" + " <> ? ";
    }

    private String duplicateClause() {
        return POSITION_ID + " = ? AND " + notDeletedClause() + " AND " + START_DATE + " = ?";
    }

    private boolean isDuplicate(Map<String, Object> fields) {
        return isDuplicate((Long) fields.get(POSITION_ID), new LocalDate(fields.get(START_DATE)), null);
    }

    private boolean isDuplicate(Long positionId, Wage wageToUpdate) {
        return isDuplicate(positionId, wageToUpdate.getStartDate(), wageToUpdate.getId());
    }

    /**
     * Streams rows through the mapper in the query's order, tagging each wage with the folio's
     * currency code as its original currency.
     */
    private List<Wage> getWages(final Folio folio, Query query) {
        final List<Wage> wages = Lists.newArrayList();
        ao.stream(WageAO.class, query, new EntityStreamCallback<WageAO, Long>() {

            @Override
            public void onRowRead(WageAO wageAO) {
                Wage wage = wageMapper.toModel(wageAO);
                wage.setOriginalCurrency(folio.getCurrencyCode());
                wages.add(wage);
            }
        });

        return wages;
    }
}
