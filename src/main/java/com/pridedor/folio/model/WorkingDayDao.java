/*
 * Reads and writes a folio's working-day rows, mapping entities to WorkingDay models through the
 * injected mapper. All reads funnel into one query helper that streams the matching rows into a
 * list. updateWorkingDays merges a list of days into the stored rows: it matches days by weekday,
 * updates and audits the ones that exist, and creates the rest through persist.
 */
package com.pridedor.folio.model;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.mappers.WorkingDayMapper;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.fugue.Maybe;

import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkingDayDao extends AuditedActiveObjectsDao<WorkingDayAO, WorkingDay> {

    @Autowired
    private WorkingDayMapper workingDayMapper;

    /**
     * Expects a map from WorkingDay.createFieldsMap; the row is created on behalf of the logged
     * user.
     */
    public WorkingDay persist(FolioUser loggedUser, Map<String, Object> fields) {
        WorkingDayAO workingDayAO = create(loggedUser, fields);
        return workingDayMapper.toModel(workingDayAO);
    }

    public List<WorkingDay> getWorkingDays(long folioId) {
        return getWorkingDays(folioClause() + " AND " + notDeletedClause(), folioId);
    }

    /**
     * Adds a WEEK_DAY filter bound to the second parameter. Returns null when there is no match;
     * if several rows share the weekday, the first one the database streams wins.
     */
    public WorkingDay getWorkingDay(long folioId, int weekDay) {
        List<WorkingDay> workingDays = getWorkingDays(
                folioClause() + " AND " + notDeletedClause() + " AND " + WorkingDay.WEEK_DAY + " = ?",
                folioId, weekDay);
        return !workingDays.isEmpty() ? workingDays.get(0) : null;
    }

    /**
     * Rows excluded by notDeletedClause() are included here.
     */
    public List<WorkingDay> getAllWorkingDays(Long folioId) {
        return getWorkingDays(folioClause(), folioId);
    }

    /**
     * Returns null when no row has this id.
     */
    public WorkingDay getWorkingDay(Long workingDayId) {
        WorkingDayAO workingDayAO = loadAO(workingDayId);
        return workingDayAO == null ? null : workingDayMapper.toModel(workingDayAO);
    }

    /**
     * Placeholders in criteria are bound to criteriaParams in order, and each streamed row is
     * mapped as it is read.
     */
    private List<WorkingDay> getWorkingDays(String criteria, Object... criteriaParams) {
        final List<WorkingDay> workingDays = Lists.newArrayList();
        EntityStreamCallback<WorkingDayAO, Long> callback = new EntityStreamCallback<WorkingDayAO, Long>() {
            @Override
            public void onRowRead(WorkingDayAO workingDayAO) {
                workingDays.add(workingDayMapper.toModel(workingDayAO));
            }
        };

        Query query = Query.select(all(WorkingDay.fields()))
                .where(criteria, criteriaParams);

        ao.stream(WorkingDayAO.class, query, callback);

        return workingDays;
    }

    public void updateWorkingDays(FolioUser loggedUser, Long folioId, List<WorkingDay> updatedWorkingDays) {
        // The stored days are read once, before the loop, so every match is made against this
        // snapshot. If an unstored weekday appears twice in the input, two rows are created.
        final List<WorkingDay> originalWorkingDays = getWorkingDays(folioId);
        for (WorkingDay updatedWorkingDay : updatedWorkingDays) {
            Maybe<WorkingDay> originalWorkingDay = WorkingDay.getWeekDay(originalWorkingDays, updatedWorkingDay.getWeekDay());
            // For example, with days 1 to 5 stored and an input of days 5 and 6, day 5's row is
            // updated and audited, day 6 is created, and days 1 to 4 are left unchanged.
            if (originalWorkingDay.isDefined()) {
                // The snapshot holds models, not entities, so the entity is loaded again by id
                // before the mapper copies the new values onto it and it is saved.
                final WorkingDayAO workingDayAO = loadAO(originalWorkingDay.get().getId());
                workingDayMapper.update(updatedWorkingDay, workingDayAO);
                workingDayAO.save();
                // The audit compares the snapshot taken before the loop with the incoming values,
                // so it records the state before this call.
                auditChange(loggedUser, originalWorkingDay.get(), updatedWorkingDay);
            } else {
                // Only weekday and hours are taken from the input, and any id it carries is
                // ignored.
                Map<String, Object> fields = WorkingDay.createFieldsMap(folioId, updatedWorkingDay.getWeekDay(), updatedWorkingDay.getHours());
                persist(loggedUser, fields);
            }
        }
    }

    @Override
    public void delete(Long workingDayId) {
        // Looks up the entity by id and passes it to the inherited entity delete.
        final WorkingDayAO workingDayAO = loadAO(workingDayId);
        delete(workingDayAO);
    }

    private String folioClause() {
        // Its placeholder is bound to the first query parameter, so callers always pass folioId
        // first.
        return WorkingDay.FOLIO_ID + " = ?";
    }

}
