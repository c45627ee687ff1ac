/*
 * Loads, queries, updates and deletes positions stored as PositionAO entities, and keeps fully
 * initialized Position models in the shared CachedPosition. Most list queries select only IDs
 * through ExpenditureQueryBuilder, stream the matching rows and resolve each ID through the cache
 * or through load. On a cache miss, load maps the entity, fills its OT rule, allocations, wages,
 * worked hours, work schedule and custom field values from the other DAOs, and then caches it. The
 * raw and query-only variants map entities without related data and bypass the cache. Writes evict
 * the affected entries, and for a team member also the consulting revenue positions of the same
 * member, because those copy that member's allocations. After construction the DAO registers with
 * FolioNotifier, so a folio reset evicts that folio's positions.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.AttachmentAO;
import com.pridedor.folio.model.attachment.AttachmentDao;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.audit.Change;
import com.pridedor.folio.model.audit.ChangeSet;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.mappers.PositionMapper;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.AllocationAO;
import com.pridedor.folio.model.member.AllocationDao;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WageAO;
import com.pridedor.folio.model.member.WageDao;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.member.WorkedHoursAO;
import com.pridedor.folio.model.member.WorkedHoursDao;
import com.pridedor.folio.model.time.WorkingScheduleFactory;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.expense.CachedPosition;
import com.pridedor.folio.service.folio.FolioNotifier;
import com.pridedor.folio.service.folio.FolioObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PositionDao extends AuditedActiveObjectsDao<PositionAO, Position> implements FolioObserver {

	/**
	 * Sentinel role id: when a role list contains it, no role filter is added, so [3, -1] returns
	 * positions of every role.
	 */
	public static final Integer ALL = -1;

	@Autowired
	private PositionMapper positionMapper;

	@Autowired
	private WageDao wageDao;

	@Autowired
	private AllocationDao allocationDao;

	@Autowired
	private WorkedHoursDao workedHoursDao;

	@Autowired
	private AttachmentDao attachmentDao;

	@Autowired
	private CustomFieldDao customFieldDao;

	@Autowired
	private OTRuleDao otRuleDao;

	@Autowired
	private CachedPosition cachedPosition;

	@Autowired
	private WorkingScheduleFactory workingScheduleFactory;

	@Autowired
	private FolioNotifier folioNotifier;

	/**
	 * Drops changes to the "type" field from the audit diff, so edits to that field leave no audit
	 * record; every other field change passes through unchanged.
	 */
	@Override
	protected ChangeSet changesToRecordOnUpdate(ChangeSet diff) {
		return diff.filter(new Predicate<Change>() {
			@Override
			public boolean apply(Change change) {
				return !change.isOnField("type");
			}
		});
	}

	/**
	 * Runs once after injection; without this registration folioReset would never be called.
	 */
	@PostConstruct
	public void initialize() {
		folioNotifier.registerAsObserver(this);
	}

	/**
	 * Cache first, and null when no entity has this id. On a miss, the model is built with all
	 * related data and stored. On a hit, an actual position whose workload or holiday scheme
	 * differs from the folio default gets its work schedule rebuilt on every load.
	 */
	public Position load(Folio folio, Long id) {
		PositionAO ao = loadAO(id);
		if (ao != null) {
			Position position = cachedPosition.get(ao.getId());
			if (position == null) {
				position = positionMapper.toModel(ao);
				initAll(folio, position);
				cachedPosition.put(position);
			} else if (shouldReloadWorkloadSchedule(position)) {
				initializeWorkSchedule(folio, position);
			}
			return position;
		}
		return null;
	}

	/**
	 * Maps only the entity's own fields; it neither reads nor writes the cache and leaves related
	 * collections unset.
	 */
	public Position rawLoad(Long id) {
		PositionAO ao = loadAO(id);
		return ao != null ? positionMapper.toModel(ao) : null;
	}

	/**
	 * Evicting first forces the miss path of load, so all related data is rebuilt from the
	 * database.
	 */
	public Position reloadPosition(Folio folio, Long positionId) {
		cachedPosition.remove(positionId);
		return load(folio, positionId);
	}

	public List<Position> getPositions(Folio folio, ExpenditureCollectionType type) {
		return getPositions(folio, type, null);
	}

	/**
	 * Adds neither a deleted-state filter nor a baseline filter; the next method differs only by
	 * notDeleted.
	 */
	public List<Position> getAllPositionsOfAllBaselines(final Folio folio, final ExpenditureCollectionType type) {
		return getPositions(folio,
				ExpenditureQueryBuilder.query("ID").forFolio(folio.getId()).withType(type).build(), false);
	}

	public List<Position> getPositionsOfAllBaselines(final Folio folio, final ExpenditureCollectionType type) {
		return getPositions(folio,
				ExpenditureQueryBuilder.query("ID").notDeleted().forFolio(folio.getId()).withType(type).build(), false);
	}

	public List<Position> getAllPositions(Folio folio, ExpenditureCollectionType type) {
		return getAllPositions(folio, type, null);
	}

	public List<Position> getAllPositions(Folio folio) {
		return getPositions(folio, ExpenditureQueryBuilder.query("ID")
				.forFolio(folio.getId())
				.build(), false);
	}

	/**
	 * Same query as the four-argument getPositions, but without notDeleted, so soft-deleted rows
	 * are included.
	 */
	public List<Position> getAllPositions(Folio folio, ExpenditureCollectionType type, Long baselineId) {
		return getPositions(folio, ExpenditureQueryBuilder.query("ID")
				.withBaseline(baselineId)
				.forFolio(folio.getId())
				.withType(type)
				.build(), false);
	}

	public List<Position> getPositions(Folio folio, ExpenditureCollectionType type, Long baselineId) {
		return getPositions(folio,
				ExpenditureQueryBuilder.query("ID").notDeleted().withBaseline(baselineId).forFolio(folio.getId()).withType(type).build(), false);
	}

	/**
	 * A null category short-circuits to an empty list without querying; only live positions
	 * outside any baseline are matched.
	 */
	public List<Position> getPositionsByCategory(Folio folio, ExpenseCategory expenseCategory, ExpenditureCollectionType type) {
		if (expenseCategory == null) {
			return Lists.newArrayList();
		}
		return getPositions(folio, ExpenditureQueryBuilder.query("ID")
				.notDeleted()
				.withNoBaseline()
				.forFolio(folio.getId())
				.withType(type)
				.withCategory(expenseCategory)
				.build(), false);
	}

	/**
	 * Team members are the ACTUAL positions; revenue positions come from getConsultingRevenues.
	 */
	public List<Position> getTeamMembers(Folio folio) {
		return getPositions(folio, ExpenditureCollectionType.ACTUAL);
	}

	/**
	 * Returns the input list unchanged when the folio has no capitalized issue labels and accounts
	 * are not synched. Otherwise each worked-hours entry is split into OPEX and CAPEX parts, and
	 * parts without effort are dropped. The code expects both keys in the breakdown map, since
	 * hasEffort is called on each without a null check.
	 */
	public List<Position> groupPositionsByCategories(Folio folio, final List<Position> positions, boolean synchedWithAccounts) {
		String[] capitalizedIssuesLabels = folio.getCapitalizedIssuesLabels().toArray(new String[0]);
		if (capitalizedIssuesLabels.length == 0 && !synchedWithAccounts) {
			return positions;
		}
		List<Position> groupedPositions = Lists.newArrayList();
		for (Position position : positions) {
			List<WorkedHours> allOpexHours = Lists.newArrayList();
			List<WorkedHours> allCapexHours = Lists.newArrayList();
			for (WorkedHours workedHours : position.getWorkedHours()) {
				Map<ExpenseCategory, WorkedHours> workedHoursByCategory = workedHours.breakDownByExpenseCategory(synchedWithAccounts, capitalizedIssuesLabels);
				WorkedHours opexHours = workedHoursByCategory.get(ExpenseCategory.OPEX);
				if (opexHours.hasEffort()) {
					allOpexHours.add(opexHours);
				}
				WorkedHours capexHours = workedHoursByCategory.get(ExpenseCategory.CAPEX);
				if (capexHours.hasEffort()) {
					allCapexHours.add(capexHours);
				}
			}
			// A position gets split only when some CAPEX effort exists. Example: entries A (opex
			// 5, capex 3) and B (opex 2, capex 0) yield an opex copy holding A-opex and B-opex,
			// and a capex copy holding A-capex. The opex copy keeps the original category; only
			// the capex copy is set to CAPEX.
			if (!allCapexHours.isEmpty()) {
				Position opexPosition = position.copy();
				opexPosition.setWorkedHours(allOpexHours);
				groupedPositions.add(opexPosition);

				Position capexPosition = position.copy();
				capexPosition.setWorkedHours(allCapexHours);
				capexPosition.setCategory(ExpenseCategory.CAPEX);
				groupedPositions.add(capexPosition);
			} else {
				// With no CAPEX effort the original object is kept, with its unsplit worked hours.
				groupedPositions.add(position);
			}

		}
		return groupedPositions;
	}

	public List<Position> getConsultingRevenues(Folio folio) {
		return getPositions(folio, ExpenditureCollectionType.REVENUE);
	}

	public List<Position> getPositions(final Folio folio) {
		return getPositions(folio,
				ExpenditureQueryBuilder.query("ID").notDeleted().withNoBaseline().forFolio(folio.getId()).build(),
				false);
	}

	public List<Position> getDeletedPositions(final Folio folio) {
		return getPositions(folio,
				ExpenditureQueryBuilder.query("ID").deleted().withNoBaseline().forFolio(folio.getId()).build(),
				false);
	}

	public List<Position> getAllRawPositions(final Folio folio) {
		return getAllRawPositions(ExpenditureQueryBuilder.query("ID").withNoBaseline().forFolio(folio.getId()).build());
	}

	/**
	 * Includes soft-deleted team members; getRawTeamMembers below adds notDeleted.
	 */
	public List<Position> getAllRawTeamMembers(final Folio folio) {
		return getAllRawPositions(
				ExpenditureQueryBuilder.query("ID").withNoBaseline().forFolio(folio.getId()).isActual().build());
	}

	public List<Position> getRawTeamMembers(final Folio folio) {
		return getAllRawPositions(ExpenditureQueryBuilder.query("ID")
				.notDeleted()
				.withNoBaseline()
				.forFolio(folio.getId())
				.isActual()
				.build());
	}

	/**
	 * Streams matching rows and then rawLoads each one by id, which costs one extra entity load
	 * per row. The results are neither cached nor initialized.
	 */
	public List<Position> getAllRawPositions(Query query) {
		final List<Position> positions = Lists.newArrayList();
		ao.stream(PositionAO.class, query, new EntityStreamCallback<PositionAO, Long>() {
			@Override
			public void onRowRead(PositionAO positionAO) {
				positions.add(rawLoad(positionAO.getId()));
			}
		});
		return positions;
	}

	public List<Position> getAssignedTeamMembers(Folio folio) {
		return getPositions(folio,
				ExpenditureQueryBuilder.query("ID").notDeleted().withNoBaseline().forFolio(folio.getId()).withType(ExpenditureCollectionType.ACTUAL).isAssignedMember().build(),
				false);
	}

	/**
	 * Counted by the database, so no positions are loaded.
	 */
	public int countAssignedTeamMembers(Folio folio) {
		return countPositions(ExpenditureQueryBuilder.query("ID")
				.notDeleted()
				.withNoBaseline()
				.forFolio(folio.getId())
				.withType(ExpenditureCollectionType.ACTUAL)
				.isAssignedMember()
				.build());

	}

	public int countTeamMembers(Folio folio) {
		return countPositions(ExpenditureQueryBuilder.query("ID")
				.notDeleted()
				.withNoBaseline()
				.forFolio(folio.getId())
				.withType(ExpenditureCollectionType.ACTUAL)
				.build());
	}

	/**
	 * A null folio, or a null or empty role list, returns an empty list without querying. Results
	 * are distinct and ordered by TEAM_ROLE_ID ascending. A role list containing ALL skips the
	 * role filter.
	 */
	public List<Position> getPositionsByRoles(Folio folio, ExpenseCategory category, List<Integer> roleIds, ExpenditureCollectionType type) {
		if (folio == null || roleIds == null || roleIds.isEmpty()) {
			return Lists.newArrayList();
		}

		ExpenditureQueryBuilder query = ExpenditureQueryBuilder.query("ID, CATEGORY, TEAM_ROLE_ID")
				.notDeleted()
				.withNoBaseline()
				.isDistinct()
				.forFolio(folio.getId()).withCategory(category).withType(type).orderASCBy("TEAM_ROLE_ID");

		if (!roleIds.contains(ALL)) {
			query.withRoles(roleIds);
		}

		return getPositions(folio, query.build(), false);
	}

	public List<Position> getPositionsByRoleIds(Folio folio, List<Integer> roleIds, ExpenditureCollectionType type) {
		return getPositionsByRoleIds(folio, roleIds, type, null);
	}

	/**
	 * Same as the category-free overload, except that it filters by the given baseline instead of
	 * excluding baselined rows.
	 */
	public List<Position> getPositionsByRoleIds(Folio folio, List<Integer> roleIds, ExpenditureCollectionType type, Long baselineId) {
		if (folio == null || roleIds == null || roleIds.isEmpty()) {
			return Lists.newArrayList();
		}

		ExpenditureQueryBuilder query = ExpenditureQueryBuilder.query("ID, TEAM_ROLE_ID")
				.notDeleted()
				.withBaseline(baselineId)
				.isDistinct()
				.forFolio(folio.getId())
				.withType(type)
				.orderASCBy("TEAM_ROLE_ID");

		if (!roleIds.contains(ALL)) {
			query.withRoles(roleIds);
		}

		return getPositions(folio, query.build(), false);
	}

	/**
	 * Distinct role ids of the folio, ordered ascending. A null mode adds no type filter, and a
	 * null folio returns an empty list.
	 */
	public List<Integer> getPositionRoleIdsForExpenditureCollectionType(Folio folio, ExpenditureCollectionType mode, Long baselineId) {
		if (folio == null) {
			return Lists.newArrayList();
		}
		ExpenditureQueryBuilder queryBuilder = ExpenditureQueryBuilder.query("ID, TEAM_ROLE_ID")
				.notDeleted()
				.withBaseline(baselineId)
				.isDistinct()
				.forFolio(folio.getId())
				.orderASCBy("TEAM_ROLE_ID");

		if (mode != null) {
			queryBuilder.withType(mode);
		}
		return getRoleIds(queryBuilder.build());
	}

	/**
	 * Builds the same query as getPositionsByRoles, with the same empty-input and ALL handling.
	 */
	public List<Position> getPositionsByRoleIds(Folio folio, ExpenseCategory category, List<Integer> roleIds, ExpenditureCollectionType type) {
		if (folio == null || roleIds == null || roleIds.isEmpty()) {
			return Lists.newArrayList();
		}

		ExpenditureQueryBuilder query = ExpenditureQueryBuilder.query("ID, CATEGORY, TEAM_ROLE_ID")
				.notDeleted()
				.withNoBaseline()
				.isDistinct()
				.forFolio(folio.getId())
				.withCategory(category)
				.withType(type)
				.orderASCBy("TEAM_ROLE_ID");

		if (!roleIds.contains(ALL)) {
			query.withRoles(roleIds);
		}

		return getPositions(folio, query.build(), false);
	}

	public List<Integer> getTeamRoleIds(Folio folio, ExpenditureCollectionType mode) {
		return getTeamRoleIds(folio, mode, null);
	}

	/**
	 * Like getPositionRoleIdsForExpenditureCollectionType, but adds no ordering, so ids come back
	 * in stream order.
	 */
	public List<Integer> getTeamRoleIds(Folio folio, ExpenditureCollectionType mode, Long baselineId) {
		if (folio == null) {
			return Lists.newArrayList();
		}
		ExpenditureQueryBuilder queryBuilder = ExpenditureQueryBuilder.query("ID, TEAM_ROLE_ID")
				.notDeleted()
				.withBaseline(baselineId)
				.isDistinct()
				.forFolio(folio.getId());

		if (mode != null) {
			queryBuilder.withType(mode);
		}
		return getRoleIds(queryBuilder.build());
	}

	/**
	 * Spans all folios, since no folio filter is added. LABELS holds labels separated by single
	 * spaces; each piece goes into a TreeSet, so the result is sorted with no repeats.
	 */
	public Set<String> getPositionLabels() {
		final Set<String> labels = Sets.newTreeSet();
		ao.stream(PositionAO.class,
				ExpenditureQueryBuilder.query(fields("ID", "LABELS")).notDeleted().withNoBaseline().isDistinct().hasLabels().build(),
				new EntityStreamCallback<PositionAO, Long>() {
					@Override
					public void onRowRead(PositionAO positionAO) {
						if (!StringUtils.isBlank(positionAO.getLabels())) {
							Iterable<String> split = Splitter.on(" ").split(positionAO.getLabels());
							for (String label : split) {
								labels.add(label);
							}
						}
					}
				});
		return labels;
	}

	/**
	 * Loads every live position of the folio and mode, then filters in memory by exact role id.
	 * ALL has no special meaning here, so a list holding only ALL matches nothing unless a role id
	 * equals -1. Order by TEAM_ROLE_ID is preserved.
	 */
	public List<Position> getPositionsMatchCase(Folio folio, final List<Integer> teamRoleIds, ExpenditureCollectionType mode) {
		if (folio == null || teamRoleIds == null || teamRoleIds.isEmpty()) {
			return Lists.newArrayList();
		}
		List<Position> positions = getPositions(folio,
				ExpenditureQueryBuilder.query("ID, TEAM_ROLE_ID")
						.notDeleted()
						.withNoBaseline()
						.isDistinct()
						.forFolio(folio.getId())
						.withType(mode)
						.orderASCBy("TEAM_ROLE_ID")
						.build(), false);

		return Lists.newArrayList(Iterables.filter(positions, new Predicate<Position>() {
			@Override
			public boolean apply(Position position) {
				return teamRoleIds.contains(position.getTeamRoleId());
			}
		}));
	}

	/**
	 * True when the folio has a live, non-baseline ACTUAL position for this member.
	 */
	public boolean isMemberAlreadyInTeam(Folio folio, String member) {
		return getMember(folio, member) != null;
	}

	/**
	 * Searches every folio and maps rows directly, bypassing the cache, so the results carry no
	 * related data.
	 */
	public List<Position> getMembershipsFor(String member) {
		Query query = ExpenditureQueryBuilder.query(all(Position.fields()))
				.notDeleted()
				.withNoBaseline()
				.isActual()
				.withMember(member)
				.build();
		return getPositions(query);
	}

	/**
	 * Streamed entities carry only the selected columns, which is why callers of this helper
	 * select all(Position.fields()) before mapping.
	 */
	private List<Position> getPositions(Query query) {
		final List<Position> positions = Lists.newArrayList();
		ao.stream(PositionAO.class, query, new EntityStreamCallback<PositionAO, Long>() {
			@Override
			public void onRowRead(PositionAO positionAO) {
				positions.add(positionMapper.toModel(positionAO));
			}
		});
		return positions;
	}

	public List<Position> getPositionsForRole(Integer roleId) {
		return getPositions(ExpenditureQueryBuilder.query(all(Position.fields()))
				.notDeleted()
				.withNoBaseline()
				.isActual()
				.withRoles(Collections.singletonList(roleId))
				.build());
	}

	public List<Position> getTeamMembersUsingUserRates() {
		return getPositions(ExpenditureQueryBuilder.query(all(Position.fields()))
				.notDeleted()
				.withNoBaseline()
				.isActual()
				.usingUserRates()
				.build());
	}

	public List<Position> getConsultingRevenuesFor(String member) {
		return getPositions(ExpenditureQueryBuilder.query(all(Position.fields()))
				.notDeleted()
				.withNoBaseline()
				.isRevenue()
				.withMember(member)
				.build());
	}

	public Position getMember(Folio folio, String member) {
		return getMember(folio, member, false);
	}

	/**
	 * Takes the first match if several rows exist. With withRelatedEntities the member is fully
	 * initialized, but it is not put in the cache.
	 */
	public Position getMember(Folio folio, String member, boolean withRelatedEntities) {
		PositionAO[] positionAOs = ao.find(PositionAO.class, ExpenditureQueryBuilder.query()
				.notDeleted()
				.withNoBaseline()
				.forFolio(folio.getId())
				.isActual()
				.withMember(member)
				.build());
		Position teamMember = (positionAOs.length == 0) ? null : positionMapper.toModel(positionAOs[0]);
		if (teamMember != null && withRelatedEntities) {
			initAll(folio, teamMember);
		}
		return teamMember;
	}

	public List<Position> getConsultingForMember(Long folioId, String member) {
		return getPositions(ExpenditureQueryBuilder.query(all(Position.fields()))
				.notDeleted()
				.withNoBaseline()
				.forFolio(folioId)
				.isRevenue()
				.withMember(member)
				.build());
	}

	/**
	 * Returns the first revenue position for the member and role whose first wage covers the
	 * range. The range must start on or after the wage start and, when the wage has an end, finish
	 * on or before it. A wage running January to December covers a March-to-June range; one ending
	 * in May does not. The startDate must be non-null, and endDate is read only when the wage has
	 * an end date.
	 */
	public Position getFirstConsultingForMemberAsIn(Folio folio, String member, Integer roleId, LocalDate startDate, LocalDate endDate) {
		Query query = ExpenditureQueryBuilder.query()
				.notDeleted()
				.withNoBaseline()
				.isDistinct()
				.forFolio(folio.getId())
				.isRevenue()
				.withMember(member)
				.withRoles(Lists.newArrayList(roleId))
				.build();
		for (Position position : getPositions(folio, query, false)) {
			Wage wage = position.getFirstWage();
			if (wage != null
					&& !startDate.isBefore(wage.getStartDate())
					&& (wage.getEndDate() == null || !endDate.isAfter(wage.getEndDate()))) {
				return position;
			}
		}
		return null;
	}

	/**
	 * Requires edit permission. On top of that, the folio must have no ACTUAL positions on user
	 * rates, or the user must be able to manage rates. An editor without rate rights therefore
	 * loses access as soon as one such position exists.
	 */
	public boolean areSensibleDataVisible(FolioUser user, Folio folio) {
		return user.canEdit(folio) && (countPositionsUsingUserRates(folio) == 0 || user.canManageRates());
	}

	public boolean hasPositionsUsingUserRates(Folio folio) {
		return countPositionsUsingUserRates(folio) != 0;
	}

	/**
	 * Throws EntityNotFoundException when the row is gone. The original is mapped from the stored
	 * entity before any write, so the audit compares the stored state with the incoming one.
	 */
	public Position update(FolioUser user, Folio folio, Position position) {

		Validate.notNull(position, "Position object must not be null when updating");

		PositionAO positionAO = loadAO(position.getId());
		if (positionAO == null) {
			throw new EntityNotFoundException(PositionAO.class, position.getId());
		}

		Position originalPosition = positionMapper.toModel(positionAO);
		initializeCustomFieldsValues(originalPosition);

		// Incoming values that were never initialized are loaded from storage first, so the
		// write-back and the audit use stored values rather than unset ones.
		if (!position.hasCustomFieldValuesInitialized()) {
			initializeCustomFieldsValues(position);
		}

		positionMapper.update(position, positionAO);
		// The OT rule link is resolved here rather than by the mapper; a null rule id clears the
		// link.
		positionAO.setOTRule(position.getOTRuleId() != null ? otRuleDao.loadAO(position.getOTRuleId()) : null);
		positionAO.save();

		customFieldDao.updateCustomFieldValues(folio, position, position.getCustomFieldValues());

		auditChange(user, originalPosition, position);

		// Evicts this member's consulting revenues; reloadPosition then evicts and rebuilds this
		// position. The caller receives that fresh copy, not the argument it passed in.
		clearRelatedPositionsFromCache(folio.getId(), position);

		return reloadPosition(folio, position.getId());
	}

	/**
	 * Hard delete. Wages, allocations, worked hours, attachments and custom field values reference
	 * the position through POSITION_ID, so they are removed before the position rows go through
	 * super.delete. The consulting revenues of the same member in that folio are evicted for every
	 * position, not only for team members.
	 */
	@Override
	public void delete(PositionAO... positionAOs) {
		for (PositionAO positionAO : positionAOs) {
			wageDao.delete(positionAO.getWages());
			allocationDao.delete(positionAO.getAllocations());
			workedHoursDao.delete(positionAO.getWorkedHours());
			attachmentDao.deleteAttachments(Position.class, positionAO.getId());
			customFieldDao.deleteCustomPositionFieldValues(positionAO.getId());
			cachedPosition.remove(positionAO.getId());

			// remove from cache consulting positions related to this Team Member
			for (Position consulting : getConsultingForMember(positionAO.getFolio().getId(), positionAO.getMember())) {
				cachedPosition.remove(consulting.getId());
			}
		}
		super.delete(positionAOs);
	}

	/**
	 * Creates the entity through the audited base with this user. It returns the mapped model
	 * without related data and does not cache it.
	 */
	public Position persist(FolioUser user, Map<String, Object> fields) {
		PositionAO positionAO = super.create(user, fields);
		Position createdPosition = positionMapper.toModel(positionAO);

		clearRelatedPositionsFromCache(positionAO.getFolio().getId(), createdPosition);

		return createdPosition;
	}

	/**
	 * Takes the first joined row, and returns null when no attachment has this id.
	 */
	public Position findByAttachmentId(Long attachmentId) {
		Query query = Query.select()
				.join(AttachmentAO.class, "AT.POSITION_ID = PO.ID")
				.alias(AttachmentAO.class, "AT")
				.alias(PositionAO.class, "PO")
				.where("AT." + attachmentIdClause(), attachmentId);

		PositionAO[] positionAOs = ao.find(PositionAO.class, query);
		if (positionAOs == null || positionAOs.length == 0) {
			return null;
		}
		return positionMapper.toModel(positionAOs[0]);
	}

	public Position findByWageId(Long wageId) {
		Query query = Query.select()
				.join(WageAO.class, "WG.POSITION_ID = PO.ID")
				.alias(WageAO.class, "WG")
				.alias(PositionAO.class, "PO")
				.where("WG." + idClause(), wageId);
		PositionAO[] positionAOs = ao.find(PositionAO.class, query);
		if (positionAOs == null || positionAOs.length == 0) {
			return null;
		}
		return positionMapper.toModel(positionAOs[0]);
	}

	/**
	 * Goes through load, so the result is fully initialized and cached. The one-argument overload
	 * below returns a raw model instead.
	 */
	public Position findByAllocationId(Folio folio, Long allocationId) {
		PositionAO positionAO = findAoByAllocationId(allocationId);
		return (positionAO == null) ? null : load(folio, positionAO.getId());
	}

	public Position findByAllocationId(Long allocationId) {
		PositionAO positionAO = findAoByAllocationId(allocationId);
		return (positionAO == null) ? null : rawLoad(positionAO.getId());
	}

	public Position findByWorkedHoursId(Long workedHoursId) {
		Query query = Query.select()
				.join(WorkedHoursAO.class, "WH.POSITION_ID = PO.ID")
				.alias(WorkedHoursAO.class, "WH")
				.alias(PositionAO.class, "PO")
				.where("WH." + idClause(), workedHoursId);
		PositionAO[] positionAOs = ao.find(PositionAO.class, query);
		if (positionAOs == null || positionAOs.length == 0) {
			return null;
		}
		return positionMapper.toModel(positionAOs[0]);
	}

	/**
	 * Each initialize method is a no-op for a null folio or a null position, so callers can chain
	 * them without checks.
	 */
	public void initializeWorkedHours(Folio folio, Position position) {
		if (folio == null) {
			return;
		}
		if (position == null) {
			return;
		}
		position.setWorkedHours(workedHoursDao.getWorkedHours(folio, position));
	}

	public void initializeOtRule(Position position) {
		if (position == null) {
			return;
		}
		if (position.getOTRuleId() != null) {
			position.setOtRule(otRuleDao.load(position.getOTRuleId()));
		}
	}

	public void initializeWages(Folio folio, Position position) {
		if (folio == null) {
			return;
		}
		if (position == null) {
			return;
		}
		position.setWages(wageDao.getWages(folio, position));
	}

	public void initializeAllocations(Folio folio, Position position) {
		if (folio == null) {
			return;
		}
		if (position == null) {
			return;
		}
		position.setAllocations(allocationDao.getAllocations(folio, position));

		// For consulting revenues add team member's allocations (if exist)
		if (position.isRevenue()) {
			List<Allocation> memberAllocations = new ArrayList<>();
			if (!position.isSynchedWithJIRA()) {
				Position teamMember = getMember(folio, position.getMember(), false);
				if (teamMember != null) {
					initializeWorkSchedule(folio, teamMember);
					memberAllocations = allocationDao.getAllocations(folio, teamMember);
				}
			}
			position.setConsultantAllocations(memberAllocations);
		}
	}

	public void initializeWorkSchedule(Folio folio, Position position) {
		if (folio == null) {
			return;
		}
		if (position == null) {
			return;
		}
		position.setWorkingSchedule(workingScheduleFactory.createWorkSchedule(folio, position));
	}

	/**
	 * Evicts every position linked to the OT rule and leaves the database untouched.
	 */
	public void invalidateCache(Long ruleId) {
		ao.stream(PositionAO.class, OTRuleQueryBuilder.query("ID").getOTRulePositions(ruleId),
				new EntityStreamCallback<PositionAO, Long>() {
					@Override
					public void onRowRead(PositionAO positionAO) {
						cachedPosition.remove(positionAO.getId());
					}
				});
	}

	/**
	 * For each linked position, the rule link is cleared, the OT effort is merged back into
	 * regular effort, the position is saved and its cache entry is evicted.
	 */
	public void removeRulePositionLink(Long ruleId) {
		PositionAO[] positionAOs = ao.find(PositionAO.class, OTRuleQueryBuilder.query().getOTRulePositions(ruleId));
		for (PositionAO positionAO : positionAOs) {
			positionAO.setOTRule(null);
			workedHoursDao.mergeEffortAndOtEffort(positionAO.getId());
			positionAO.save();
			cachedPosition.remove(positionAO.getId());
		}
	}

	/**
	 * Fills each related part in turn. Every step is a no-op for a null position, and all except
	 * the OT rule and custom fields also skip a null folio.
	 */
	public void initAll(Folio folio, Position position) {
		initializeOtRule(position);
		initializeAllocations(folio, position);
		initializeWages(folio, position);
		initializeWorkedHours(folio, position);
		initializeWorkSchedule(folio, position);
		initializeCustomFieldsValues(position);
	}

	/**
	 * No deleted or baseline filter is added, so every position in the folio with a team member id
	 * is hard deleted. Each one goes through delete(Long), so the child cleanup and cache eviction
	 * run for each.
	 */
	public void deleteExternalTeamMembers(Folio folio) {
		Query query = ExpenditureQueryBuilder.query("ID")
				.forFolio(folio.getId())
				.withNotNullTeamMemberId()
				.build();

		List<Long> positionsToDelete = getPositionIds(query);

		for (Long positionId : positionsToDelete) {
			delete(positionId);
		}
	}

	@Override
	public void delete(Long primaryKey) {
		// Routes a single id through the array overload, so the same child cleanup and eviction
		// apply.
		delete(new PositionAO[]{loadAO(primaryKey)});
	}

	/**
	 * Only the position is marked deleted by the base; its children stay, and the cache entry is
	 * dropped so later loads see the new state.
	 */
	@Override
	public void softDelete(FolioUser folioUser, long positionId) {
		super.softDelete(folioUser, positionId);
		cachedPosition.remove(Long.valueOf(positionId));
	}

	/**
	 * A null folio or team id returns 0 without querying.
	 */
	public int countLinkedPositions(Folio folio, Integer teamId) {
		if (folio == null || teamId == null) {
			return 0;
		}

		return countPositions(ExpenditureQueryBuilder.query("ID")
				.notDeleted()
				.withNoBaseline()
				.forFolio(folio.getId())
				.withType(ExpenditureCollectionType.ACTUAL)
				.inTeam(teamId)
				.build());
	}

	public int countPositionsUsingUserRates(Folio folio) {
		if (folio == null) {
			return 0;
		}
		return countPositions(ExpenditureQueryBuilder.query("ID")
				.notDeleted()
				.withNoBaseline()
				.forFolio(folio.getId())
				.withType(ExpenditureCollectionType.ACTUAL)
				.usingUserRates()
				.build());
	}

	/**
	 * Distinct non-null TYPE values across all folios; the HashSet discards the TYPE ordering of
	 * the query.
	 */
	@Deprecated
	public Set<String> getPositionTitles() {
		final Set<String> titles = Sets.newHashSet();
		ao.stream(PositionAO.class,
				ExpenditureQueryBuilder.query("ID, TYPE").notDeleted().withNoBaseline().isDistinct().orderASCBy("TYPE").build(),
				new EntityStreamCallback<PositionAO, Long>() {
					@Override
					public void onRowRead(PositionAO position) {
						if (position.getType() != null) {
							titles.add(position.getType());
						}
					}
				});
		return titles;
	}

	/**
	 * Only team members trigger this, because consulting revenue positions cache a copy of their
	 * member's allocations.
	 */
	private void clearRelatedPositionsFromCache(Long folioId, Position position) {
		// for a team member, clear its Consulting revenues held in cache
		if (position.isTeamMember()) {
			List<Position> consultingRevenuesForTeamMember = getConsultingForMember(folioId, position.getMember());
			cachedPosition.remove(consultingRevenuesForTeamMember);
		}

	}

	/**
	 * limit(1) fetches at most one row; null when no allocation has this id.
	 */
	private PositionAO findAoByAllocationId(Long allocationId) {
		Query query = Query.select()
				.join(AllocationAO.class, "AL.POSITION_ID = PO.ID")
				.alias(AllocationAO.class, "AL")
				.alias(PositionAO.class, "PO")
				.where("AL." + idClause(), allocationId)
				.limit(1);
		PositionAO[] positionAOs = ao.find(PositionAO.class, query);
		if (positionAOs == null || positionAOs.length == 0) {
			return null;
		}
		return positionAOs[0];
	}

	private String attachmentIdClause() {
		return "ID = ?";
	}

	private String idClause() {
		return "ID = ?";
	}

	/**
	 * Keeps the first occurrence of each role id, in stream order. A null role id is collected
	 * once like any other value.
	 */
	private List<Integer> getRoleIds(Query query) {
		final List<Integer> roleIds = Lists.newArrayList();
		ao.stream(PositionAO.class, query, new EntityStreamCallback<PositionAO, Long>() {
			@Override
			public void onRowRead(PositionAO position) {
				if (!roleIds.contains(position.getTeamRoleId())) {
					roleIds.add(position.getTeamRoleId());
				}
			}
		});
		return roleIds;
	}

	/**
	 * Resolves ids in query order, from the cache first. With cachedOnly set, uncached positions
	 * are skipped; every caller here passes false, so misses are loaded. Null results are left out
	 * of the list.
	 */
	private List<Position> getPositions(Folio folio, Query query, boolean cachedOnly) {
		final List<Position> positions = Lists.newArrayList();
		for (Long positionId : getPositionIds(query)) {
			Position position = cachedPosition.get(positionId);
			if (position == null && !cachedOnly) {
				position = load(folio, positionId);
				cachedPosition.put(position);
			}
			if (position != null) {
				positions.add(position);
			}
		}
		return positions;
	}

	private List<Long> getPositionIds(Query query) {
		final List<Long> positionIds = Lists.newArrayList();
		ao.stream(PositionAO.class, query, new EntityStreamCallback<PositionAO, Long>() {
			@Override
			public void onRowRead(PositionAO positionAO) {
				positionIds.add(positionAO.getId());
			}
		});
		return positionIds;
	}

	private int countPositions(Query query) {
		return ao.count(PositionAO.class, query);
	}

	private void initializeCustomFieldsValues(Position position) {
		if (position == null) {
			return;
		}
		position.setCustomFieldValues(customFieldDao.getCustomFieldValues(position));
	}

	/**
	 * True for ACTUAL positions whose workload or holiday scheme is not FOLIO_DEFAULT. Because
	 * equals is called on the constant, a null scheme id also returns true.
	 */
	private boolean shouldReloadWorkloadSchedule(Position position) {
		return position.isActual() && (!WorkingScheduleFactory.FOLIO_DEFAULT.equals(position.getWorkloadSchemeId()) || !WorkingScheduleFactory.FOLIO_DEFAULT.equals(position.getHolidaySchemeId()));
	}

	/**
	 * Evicts the folio's soft-deleted and live positions outside any baseline; a null folio is
	 * ignored.
	 */
	@Override
	public void folioReset(FolioUser user, Folio folio) {
		if (folio != null) {
			cachedPosition.remove(getAllRawPositions(folio));
		}
	}
}
