/*
 * Reads a folio's non-working days into Nwd models through NwdMapper and creates new ones through
 * the audited create. updateNwds syncs the stored days to a given date list: it soft-deletes dates
 * that are gone and inserts dates that are new. Queries stream rows into a list instead of loading
 * an array of entities.
 */
package com.pridedor.folio.model;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.mappers.NwdMapper;
import com.pridedor.folio.model.user.FolioUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NwdDao extends AuditedActiveObjectsDao<NwdAO, Nwd> {

    @Autowired
    private NwdMapper nonWorkingDaysMapper;

    /**
     * The user is passed on to the audited create; the stored entity is mapped back so the caller
     * receives its generated id.
     */
    public Nwd persist(FolioUser user, Map<String, Object> fields) {
        logDebug("creating a new entity of type %s with fields %s", entityType.getName(), fields);
        NwdAO nwdAO = create(user, fields);
        return nonWorkingDaysMapper.toModel(nwdAO);
    }

    /**
     * Leaves out soft-deleted rows; getAllNonWorkingDays below uses only the folio clause, so
     * those rows are included there.
     */
    public List<Nwd> getNonWorkingDays(final long folioId) {
        return getNonWorkingDays(nonDeletedFolioClause(), folioId);
    }

    public List<Nwd> getAllNonWorkingDays(final Long folioId) {
        return getNonWorkingDays(folioClause(), folioId);
    }

    /**
     * Returns null when no row has that id, rather than throwing.
     */
    public Nwd getNonWorkingDay(Long nonWorkingDayId) {
        final NwdAO nwdAO = loadAO(nonWorkingDayId);
        return nwdAO == null ? null : nonWorkingDaysMapper.toModel(nwdAO);
    }

    /**
     * criteria holds ? placeholders that are bound to criteriaParams in order. Each streamed row
     * is mapped as it is read.
     */
    private List<Nwd> getNonWorkingDays(String criteria, final Object... criteriaParams) {
        final List<Nwd> nonWorkingDays = Lists.newArrayList();
        Query query = Query.select(all(Nwd.fields())).where(criteria, criteriaParams);
        ao.stream(NwdAO.class, query, new EntityStreamCallback<NwdAO, Long>() {
            @Override
            public void onRowRead(NwdAO nwdAO) {
                nonWorkingDays.add(nonWorkingDaysMapper.toModel(nwdAO));
            }
        });
        return nonWorkingDays;
    }

    /**
     * Diffs against non-deleted rows only. Stored {1 May, 2 May} with nwds {2 May, 3 May}
     * soft-deletes 1 May, inserts 3 May and leaves 2 May untouched. Deletions run before
     * insertions.
     */
    public void updateNwds(final FolioUser user, final Long folioId, final List<LocalDate> nwds) {
        List<Nwd> originalNonWorkingDays = getNonWorkingDays(folioId);
        List<Nwd> deletedNonWorkingDays = getDeletedNonWorkingDays(nwds, originalNonWorkingDays);
        List<LocalDate> addedNonWorkingDays = getAddedNonWorkingDays(nwds, originalNonWorkingDays);

        for (Nwd nonWorkingDay : deletedNonWorkingDays) {
            softDelete(user, nonWorkingDay);
        }

        for (LocalDate addedNonWorkingDay : addedNonWorkingDays) {
            persist(user, Nwd.createFieldsMap(addedNonWorkingDay, folioId));
        }
    }

    /**
     * Each requested date is searched linearly in the stored days, using LocalDate.equals. Dates
     * are checked only against stored days, not against each other, so a new date listed twice is
     * returned twice.
     */
    private List<LocalDate> getAddedNonWorkingDays(final List<LocalDate> updatedNonWorkingDays, List<Nwd> originalNonWorkingDays) {
        List<LocalDate> addedNonWorkingDays = Lists.newArrayList();
        for (final LocalDate updatedNonWorkingDay : updatedNonWorkingDays) {
            Nwd matchingOriginalNonWorkingDay = Iterables.find(originalNonWorkingDays, new Predicate<Nwd>() {
                @Override
                public boolean apply(Nwd nonWorkingDay) {
                    return nonWorkingDay.getDate().equals(updatedNonWorkingDay);
                }
            }, null);
            if (matchingOriginalNonWorkingDay == null)
                addedNonWorkingDays.add(updatedNonWorkingDay);
        }
        return addedNonWorkingDays;
    }

    /**
     * A stored day is kept if any requested date equals it; duplicates among stored days are all
     * kept or all removed together.
     */
    private List<Nwd> getDeletedNonWorkingDays(final List<LocalDate> updatedNonWorkingDays, List<Nwd> originalNonWorkingDays) {
        List<Nwd> deletedNonWorkingDays = Lists.newArrayList();
        for (Nwd nonWorkingDay : originalNonWorkingDays) {
            if (!updatedNonWorkingDays.contains(nonWorkingDay.getDate())) {
                deletedNonWorkingDays.add(nonWorkingDay);
            }
        }
        return deletedNonWorkingDays;
    }

    /**
     * Selects only ID and DATE and builds LocalDates straight from the rows, skipping the mapper;
     * soft-deleted rows are excluded.
     */
    public List<LocalDate> convertToDatesList(final long folioId) {
        final List<LocalDate> dates = new ArrayList<>();
        Query query = Query.select(fields("ID", "DATE")).where(nonDeletedFolioClause(), folioId);
        ao.stream(NwdAO.class, query, new EntityStreamCallback<NwdAO, Long>() {
            @Override
            public void onRowRead(NwdAO nwdAO) {
                dates.add(new LocalDate(nwdAO.getDate()));
            }
        });
        return dates;
    }

    /**
     * Loads the entity first and hands it to the entity-based delete overload.
     */
    @Override
    public void delete(Long primaryKey) {
        delete(loadAO(primaryKey));
    }

    private String folioClause() {
        return "FOLIO_ID = ?";
    }

    /**
     * FOLIO_ID is the only placeholder; the not-deleted condition comes from the base DAO.
     */
    private String nonDeletedFolioClause() {
        return folioClause() + " AND " + notDeletedClause();
    }
}
