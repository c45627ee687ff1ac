/*
 * Creates, reads and deletes status rows, turning each entity into a Status model through the
 * injected mapper. Reads build a query from a criteria fragment and stream the matching rows
 * through a callback that collects models into a list. The two per-folio reads differ only in
 * whether notDeletedClause() is appended.
 */
package com.pridedor.folio.model;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.mappers.StatusMapper;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StatusDao extends AuditedActiveObjectsDao<StatusAO, Status> {

    @Autowired
    private StatusMapper statusMapper;

    /**
     * The fields are keyed by column name, as built by Status.createFieldsMap, and the row is
     * created on behalf of the logged user.
     */
    public Status persist(FolioUser loggedUser, Map<String, Object> fields) {
        logDebug("creating a new entity of type %s with fields %s", entityType.getName(), fields);
        StatusAO plannerStatusAO = create(loggedUser, fields);
        return statusMapper.toModel(plannerStatusAO);
    }

    /**
     * Returns null when no row has this id.
     */
    public Status getStatus(Long statusId) {
        final StatusAO status = loadAO(statusId);
        if (status != null) {
            return statusMapper.toModel(status);
        }
        return null;
    }

    /**
     * Same as getAllStatuses, but notDeletedClause() is added to the folio filter.
     */
    public List<Status> getStatuses(long folioId) {
        return findStatuses(folioClause() + " AND " + notDeletedClause(), folioId);
    }

    public List<Status> getAllStatuses(long folioId) {
        return findStatuses(folioClause(), folioId);
    }

    /**
     * The criteria fragment holds "?" placeholders that are bound to criteriaParams in order. For
     * example, folioClause() with folioId 7 becomes FOLIO_ID = ? bound to 7.
     */
    private List<Status> findStatuses(String criteria, Object... criteriaParams) {
        final List<Status> statuses = Lists.newArrayList();
        EntityStreamCallback<StatusAO, Long> callback = new EntityStreamCallback<StatusAO, Long>() {
            @Override
            public void onRowRead(StatusAO plannerStatusAO) {
                statuses.add(statusMapper.toModel(plannerStatusAO));
            }
        };

        Query query = Query.select(all(Status.fields()))
                .where(criteria, criteriaParams);

        // Each streamed row is mapped in onRowRead as it arrives, so the list is complete once
        // stream returns.
        ao.stream(StatusAO.class, query, callback);
        return statuses;
    }

    private String folioClause() {
        return Status.FOLIO_ID + " = ?";
    }

    @Override
    public void delete(Long statusId) {
        // Looks up the entity by id and passes it to the inherited entity delete.
        final StatusAO status = loadAO(statusId);
        delete(status);
    }
}
