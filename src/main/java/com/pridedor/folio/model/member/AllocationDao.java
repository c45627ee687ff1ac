package com.pridedor.folio.model.member;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.exceptions.DuplicateEntityException;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.mappers.AllocationMapper;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.Validate;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AllocationDao extends AuditedActiveObjectsDao<AllocationAO, Allocation> {

  public static final String KT_ALLOCATION_ERROR_DUPLICATE_ENTRY = "kt.allocation.error.duplicate.entry";

  @Autowired
  private AllocationMapper allocationMapper;

  /**
   * Get all {@code Allocation}s of the folio for a given position.
   *
   * @param folio a parent folio. Not null.
   * @param position a position for which the allocations are retrieved. If null, an empty list is returned.
   *
   * @return A list of {@code Allocation} objects. Never null.
   */
  public List<Allocation> getAllocations(Folio folio, Position position) {
    if (position == null) {
      return Lists.newArrayList();
    }
    return getAllocations(folio, position, byPositionClause(), position.getId());
  }

  /**
   * Get all {@code Allocation}s, deleted or not, for a given position.
   *
   * @param folio a parent folio. Not null.
   * @param position a position for which the allocations are retrieved. If null, an empty list is returned.
   *
   * @return A list of {@code Allocation} objects. Never null.
   */
  public List<Allocation> getAllAllocations(Folio folio, Position position) {
    if (position == null) {
      return Lists.newArrayList();
    }
    // Unlike getAllocations, this filters only by position, so deleted allocations are included.
    return getAllocations(folio, position, positionIdClause(), position.getId());
  }

  public List<Allocation> getAllocations(Folio folio, Position position, String clause, Object... clauseParams) {
    if (position == null) {
      return Lists.newArrayList();
    }

    // Results are ordered by START_DATE, earliest first. The clause parameters must match the
    // placeholders in the clause.
    return getAllocations(folio, position,
        Query.select(all(Allocation.fields())).where(clause, clauseParams).order("START_DATE ASC"));
  }

  /**
   * Create an {@code Allocation} object and persist it in the database.
   *
   * @param fields an allocation to persist
   * @return allocation if persisted
   */
  public Allocation persist(FolioUser user, Map<String, Object> fields) {
    if (isDuplicate(fields)) {
      throw new DuplicateEntityException();
    }
    AllocationAO allocationAO = create(user, fields);
    return allocationMapper.toModel(allocationAO);
  }

  /**
   * Update an {@code Allocation} object in the database.
   *
   * @param allocationToUpdate an allocation to update
   * @return allocation if successfully updated
   */
  public Allocation update(FolioUser user, Allocation allocationToUpdate) {
    Validate.notNull(allocationToUpdate, "Allocation object must not be null when updating");
    AllocationAO allocationAO = loadAO(allocationToUpdate.getId());
    if (allocationAO == null) {
      throw new EntityNotFoundException(FolioAO.class, allocationToUpdate.getId());
    }
    // The position is taken from the stored row, not from the incoming allocation, so the overlap
    // check runs within the position the allocation already belongs to.
    if (isDuplicate(allocationAO.getPosition().getId(), allocationToUpdate)) {
      throw new DuplicateEntityException(KT_ALLOCATION_ERROR_DUPLICATE_ENTRY);
    }
    // The original is mapped before the mapper copies the new values onto the entity, so the audit
    // entry holds both the old and the new state.
    Allocation originalAllocation = allocationMapper.toModel(allocationAO);
    allocationMapper.update(allocationToUpdate, allocationAO);
    allocationAO.save();
    auditChange(user, originalAllocation, allocationToUpdate);
    return allocationToUpdate;
  }

  /**
   * Retrieve a single {@code Allocation} object from the folio plugin database.
   *
   * @param id an allocation identifier
   * @return allocation if found
   */
  public Allocation load(Long id) {
    AllocationAO allocationAO = loadAO(id);
    if (allocationAO != null) {
      return allocationMapper.toModel(allocationAO);
    }
    return null;
  }

  /**
   * Check if a member being assign to a specific time period in given folio overlaps with other
   * allocation(s) of the same position
   *
   * @param positionId - {@code Position} id
   * @param period - {@code Period} of allocation
   * @param allocationId - {@code Allocation} id
   * @return true if overlapping with any, otherwise false
   */
  public boolean isDuplicate(Long positionId, Period period, Long allocationId) {
    // Passing null for allocationId means a new allocation, so every non-deleted allocation of the
    // position is checked; a non-null id selects the update clause, which also excludes that row
    // by ID.
    final String clause = (allocationId == null) ? duplicateClause() : duplicateClauseForUpdate();
    return ao.count(AllocationAO.class,
        Query.select().where(clause, duplicateClauseParams(positionId, period, allocationId))) > 0;
  }

  /**
   * Check if a member being assign to a specific time period in given folio overlaps with other
   * allocation(s) of the same position
   *
   * @param fields all allocation's fields
   * @return true if overlapping with any, otherwise false
   */
  private boolean isDuplicate(Map<String, Object> fields) {
    // The map must hold POSITION_ID as a Long, because the cast fails otherwise. START_DATE and
    // END_DATE must be values that Joda's LocalDate constructor accepts.
    return isDuplicate((Long) fields.get("POSITION_ID"), new Period(new LocalDate(fields.get("START_DATE")),
        new LocalDate(fields.get("END_DATE"))), null);
  }

  private String byPositionClause() {
    return positionIdClause() + " AND " + notDeletedClause();
  }

  private String positionIdClause() {
    return "POSITION_ID = ?";
  }

  /**
   * This is duplicateClause with "ID <> ?" appended, so the row being updated never counts as its
   * own overlap. The not-deleted test is repeated, but it changes nothing.
   */
  private String duplicateClauseForUpdate() {
    StringBuilder clause = new StringBuilder();
    clause.append(duplicateClause());
    clause.append(" AND ");
    clause.append(notDeletedClause());
    clause.append(" AND ");
    clause.append("ID");
    clause.append(" <> ? ");
    return clause.toString();
  }

  private String duplicateClause() {
    /*
     * Overlap happens when any of following conditions is satisfied: 1) START_DATE condition:
     * ([START_DATE] BETWEEN ? AND ?) /* start time within new time interval, inclusive 2) END_DATE
     * condition: ([END_DATE] BETWEEN ? AND ?) /* end time within new time interval, inclusive 3)
     * CONTAIN condition: ([START DATE] < ? AND [END_DATE] > ?) /* start time before and end time
     * after new time interval, enclosed condition
     */
    StringBuilder clause = new StringBuilder();

    clause.append("POSITION_ID = ? AND ");
    clause.append(notDeletedClause());
    clause.append(" AND ");

    // Both ends are inclusive. A stored allocation of 1 to 10 March and a new one of 10 to 20
    // March count as overlapping, because the stored end date falls between 10 and 20 March.
    clause.append("((");
    clause.append("START_DATE");
    clause.append(" BETWEEN ? AND ? )");
    clause.append(" OR ");
    clause.append("(");
    clause.append("END_DATE");
    clause.append(" BETWEEN ? AND ? )");
    clause.append(" OR ");
    clause.append("(");
    clause.append("START_DATE");
    clause.append(" < ? ");
    clause.append(" AND ");
    clause.append("END_DATE");
    // This enclosing test is strict: a stored allocation of 1 to 31 March encloses a new period of
    // 5 to 10 March.
    clause.append(" > ? ))");

    return clause.toString();
  }

  private Object[] duplicateClauseParams(Long positionId, Period period, Long allocationId) {
    // The order must match the placeholders in duplicateClause: position, then start and end three
    // times for the two BETWEEN tests and the enclosing test. The allocation id goes last to fill
    // the trailing "ID <> ?" of the update clause.
    List<Object> duplicateClauseParams = new ArrayList<Object>(Lists.newArrayList(positionId, period
        .start().toDate(), period.end().toDate(),
        period.start().toDate(), period.end().toDate(),
        period.start().toDate(), period.end().toDate()));

    if (allocationId != null) {
      duplicateClauseParams.add(allocationId);
    }

    return duplicateClauseParams.toArray();
  }

  /**
   * Each row is mapped and given the folio and position of the caller. These are not loaded from
   * the row.
   */
  private List<Allocation> getAllocations(final Folio folio, final Position position, Query query) {
    final List<Allocation> allocations = Lists.newArrayList();
    ao.stream(AllocationAO.class, query, new EntityStreamCallback<AllocationAO, Long>() {
      @Override
      public void onRowRead(AllocationAO allocationAO) {
        Allocation allocation = allocationMapper.toModel(allocationAO);
        allocation.setFolio(folio);
        allocation.setPosition(position);
        allocations.add(allocation);
      }
    });
    return allocations;
  }

  private boolean isDuplicate(Long positionId, Allocation allocationToUpdate) {
    return isDuplicate(positionId, allocationToUpdate.getPeriod(), allocationToUpdate.getId());
  }

  @Override
  public void delete(final Long primaryKey) {
    // loadAO may return null for an unknown key, and that null is passed on in the array.
    super.delete(new AllocationAO[] { loadAO(primaryKey) });
  }

  public void deleteAllocations(Long positionId) {
    // Only the ID column is selected, because delete reloads each entity by its key.
    ao.stream(AllocationAO.class, Query.select("ID").where(positionIdClause(), positionId),
        new EntityStreamCallback<AllocationAO, Long>() {
          @Override
          public void onRowRead(AllocationAO allocationAO) {
            delete(allocationAO.getId());
          }
        });
  }

}
