/*
 * Reads and writes worked-hours rows for a position through Active Objects and returns them as
 * detached WorkedHours models built by WorkedHoursMapper. The public readers build a Query from
 * the string clauses at the bottom, stream the matching rows through getWorkedHours and load them
 * into a TreeSet. For positions synced with JIRA, the weekly entries from
 * JIRAWorkedHoursProviderService go into the same set before it becomes a list. Writes use the
 * inherited create, loadAO, save and delete helpers, and update records an audit entry comparing
 * the stored and new values.
 */
package com.pridedor.folio.model.member;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.expense.GroupingFrequency;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.mappers.WorkedHoursMapper;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAWorkedHoursProviderService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkedHoursDao extends AuditedActiveObjectsDao<WorkedHoursAO, WorkedHours> {

    @Autowired
    private WorkedHoursMapper workedHoursMapper;

	@Autowired
	private JIRAWorkedHoursProviderService cachedWorkedHours;

	public List<WorkedHours> getWorkedHours(Folio folio, Position position) {
		// The TreeSet orders by WorkedHours' natural ordering and keeps one element per
		// compareTo-equal group, so addAll skips a JIRA entry that compares equal to a stored one.
		Set<WorkedHours> workedHours = new TreeSet<>(getWorkedHoursOrderedByEffectiveDate(position.getId()));
		if (position.isSynchedWithJIRA()) {
			workedHours.addAll(cachedWorkedHours.getWorkedHoursFor(folio, position, GroupingFrequency.WEEKLY));
		}
        return Lists.newArrayList(workedHours);
	}

	public List<WorkedHours> getAllWorkedHours(Long positionId) {
		// Uses only the position id condition, without the notDeletedClause part that
		// byPositionClause adds, so every row for the position matches.
		Set<WorkedHours> workedHours = new TreeSet<>(getWorkedHoursOrderedByEffectiveDate(positionIdClause(), positionId));
		return Lists.newArrayList(workedHours);
	}

	public List<WorkedHours> getWorkedHoursFor(Folio folio, Period period, Position position) {
		// Stored rows are filtered by byPositionClause and periodClause, so START_DATE must fall
		// between period start and end inclusive.
		Set<WorkedHours> workedHours = new TreeSet<>(getWorkedHoursOrderedByEffectiveDateForPeriod(position.getId(), period));
		if (position.isSynchedWithJIRA()) {
			workedHours.addAll(cachedWorkedHours.getWorkedHoursFor(folio, position, GroupingFrequency.WEEKLY));
		}
		return Lists.newArrayList(workedHours);
	}

    public WorkedHours load(Long id) {
        WorkedHoursAO workedHoursAO = loadAO(id);
        // Returns null rather than throwing when no row has this id.
        return workedHoursAO != null ? workedHoursMapper.toModel(workedHoursAO) : null;
    }

    public WorkedHours persist(FolioUser user, Map<String, Object> fields) {
        logDebug("creating a new entity of type %s with fields %s", entityType.getName(), fields);
        WorkedHoursAO workedHoursAO = create(user, fields);
        return workedHoursMapper.toModel(workedHoursAO);
    }

    public WorkedHours update(FolioUser user, WorkedHours workedHoursToUpdate) {
        Validate.notNull(workedHoursToUpdate, "Folio object must not be null when updating");

        WorkedHoursAO workedHoursAO = loadAO(workedHoursToUpdate.getId());
        if (workedHoursAO == null) {
            throw new EntityNotFoundException(FolioAO.class, workedHoursToUpdate.getId());
        }
        // The original is mapped before the mapper copies the new values onto the row, so the
        // audit compares old against new; mapping after the update would capture the new values
        // twice.
        WorkedHours originalWorkedHours = workedHoursMapper.toModel(workedHoursAO);
        workedHoursMapper.update(workedHoursToUpdate, workedHoursAO);
        workedHoursAO.save();
        auditChange(user, originalWorkedHours, workedHoursToUpdate);
        return workedHoursToUpdate;
    }

	public void mergeEffortAndOtEffort(long positionId) {
		WorkedHoursAO[] workedHoursFor = getWorkedHoursFor(positionId);
		for (WorkedHoursAO workedHoursAO : workedHoursFor) {
			// Folds overtime into regular effort for each row with positive overtime, e.g. effort
			// 8.0 and otEffort 2.0 become effort 10.0 and otEffort null; rows with null or zero
			// overtime are not saved.
			if (workedHoursAO.getOtEffort() != null && workedHoursAO.getOtEffort() > 0.0) {
				workedHoursAO.setEffort(workedHoursAO.getEffort() + workedHoursAO.getOtEffort());
				workedHoursAO.setOtEffort(null);
				workedHoursAO.save();
			}
		}
	}

	public void deleteAllPositionWorkedHours(long positionId) {
		delete(getWorkedHoursFor(positionId));
	}

	private WorkedHoursAO[] getWorkedHoursFor(long positionId) {
		// Selects by byPositionClause, so merging and bulk delete see the same rows as the
		// position readers.
		return ao.find(WorkedHoursAO.class, Query.select().where(byPositionClause(), positionId));
	}

	private List<WorkedHours> getWorkedHoursOrderedByEffectiveDate(String clause, long clauseParams) {
		return getWorkedHours(Query.select(all(WorkedHours.fields()))
				.where(clause, clauseParams)
				.order( "START_DATE ASC" ));
	}

	 private List<WorkedHours> getWorkedHoursOrderedByEffectiveDate(long positionId){
		return getWorkedHoursOrderedByEffectiveDate(byPositionClause(), positionId);
	}

	private List<WorkedHours> getWorkedHoursOrderedByEffectiveDateForPeriod(long positionId, Period period){
		return getWorkedHours(Query.select(all(WorkedHours.fields()))
						.where(byPositionClause() + " AND " + periodClause(), positionId, period.start().toDate(), period.end().toDate())
						.order( "START_DATE ASC" ));
	}


	public WorkedHoursAO[] getAllWorkedHoursForUpgradeTask() {
		return ao.find(WorkedHoursAO.class);
	}

	private List<WorkedHours> getWorkedHours(Query query) {
		final List<WorkedHours> detachedWorkedHours = Lists.newArrayList();
		// Each streamed row is mapped inside the callback, so the returned list holds detached
		// models in the query's START_DATE order.
		ao.stream(WorkedHoursAO.class, query, new EntityStreamCallback<WorkedHoursAO, Long>() {
			@Override
			public void onRowRead(WorkedHoursAO workedHours) {
				detachedWorkedHours.add(workedHoursMapper.toModel(workedHours));
			}
		});
		return detachedWorkedHours;
	}

	private String byPositionClause() {
		return positionIdClause() + " AND " + notDeletedClause();
	}

	private String positionIdClause() {
		return "POSITION_ID = ? ";
	}

	private String periodClause() {
		// Both bounds are inclusive; the placeholders take period start then end, after the
		// position id.
		return "START_DATE >= ?  AND START_DATE <= ?";
	}

	@Override
	public void delete(Long primaryKey) {
		delete(loadAO(primaryKey));
	}

}
