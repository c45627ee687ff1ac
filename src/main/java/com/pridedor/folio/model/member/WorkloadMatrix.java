/*
 * Builds a grid of day-by-day workloads for a folio and period, with members grouped by team role,
 * then fills it with the effort of each member's assigned issues. The constructor first creates
 * one MemberWorkload per position, with an empty Workload for every date in the period, and groups
 * these into a TitleWorkload per team role id, optionally adding an unassigned row. Only then does
 * it add issue effort, because setWorkloads finds members by searching the titleWorkloads already
 * built. The totals and lookups read across every role a member appears in.
 */
package com.pridedor.folio.model.member;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.service.jira.collectors.duedates.AssigneeIssues;
import com.pridedor.folio.service.jira.collectors.duedates.IssueDueDate;
import com.pridedor.folio.util.calendaring.DateUtils;

import java.math.BigDecimal;
import java.util.List;

import org.joda.time.LocalDate;

public class WorkloadMatrix {
	/**
	 * Role id of the TitleWorkload that holds the unassigned row.
	 */
	public static final Integer UNASSIGNED = 0;
	private Folio folio;
	private Period period;
	private boolean includeOverdue;
	private boolean includeUnassigned;
	private List<Position> positions = Lists.newArrayList();
	private List<AssigneeIssues> assigneeIssues = Lists.newArrayList();
	private List<TitleWorkload> titleWorkloads = Lists.newArrayList();

	public WorkloadMatrix(Folio folio, Period period, List<AssigneeIssues> assigneeIssues, List<Position> positions,
						boolean includeOverdue, boolean includeUnassigned) {
		this.folio = folio;
		this.positions = positions;
		this.assigneeIssues = assigneeIssues;
		this.period = period;
		this.includeOverdue = includeOverdue;
		this.includeUnassigned = includeUnassigned;
		setTeamAvailability();
		setWorkloads();
	}

	public Period getPeriod() {
		return period;
	}

	public Folio getFolio() {
		return folio;
	}

	public List<TitleWorkload> getWorkloads() {
		return titleWorkloads;
	}

	@Override
	public WorkloadMatrix clone() {
		// Rebuilds from the original inputs, so title workloads added through addTitleWorkload are
		// not carried over, and the clone shares the input lists.
		WorkloadMatrix clone = new WorkloadMatrix(folio, period, assigneeIssues, positions, includeOverdue, includeUnassigned);

		return clone;
	}

	public void addTitleWorkload(TitleWorkload titleWorkload) {
		titleWorkloads.add(titleWorkload);
	}

	public ResourceCapacity getTotalCapacityFor(Period period, String member) {
		ResourceCapacity resourceCapacityForPeriod = new ResourceCapacity(member);
		// Starts from an empty capacity for the member and merges in the capacity from each role
		// the member has a workload in.
		for (MemberWorkload workload: findAllMemberWorkLoad(member)) {
			resourceCapacityForPeriod = resourceCapacityForPeriod.mergeWith(workload.getCapacityFor(period));
		}
		return resourceCapacityForPeriod;
	}

	public BigDecimal getTotalWorkloadFor(Period period, String member) {
		BigDecimal totalWorkload = BigDecimal.ZERO;
		for (MemberWorkload workload: findAllMemberWorkLoad(member)) {
			totalWorkload = totalWorkload.add(workload.getWorkloadFor(period));
		}
		return totalWorkload;
	}

	/**
	 * Returns the first match in title order, or null, so setWorkloads adds issue effort only to a
	 * member's first role.
	 */
	public MemberWorkload findMemberWorkLoad(String member) {
		for (TitleWorkload titleWorkload: titleWorkloads) {
			MemberWorkload memberWorkload = titleWorkload.getMemberWorkload(member);
			if (memberWorkload != null) {
				return memberWorkload;
			}
		}
		return null;
	}

	public List<MemberWorkload> findAllMemberWorkLoad(String member) {
		List<MemberWorkload> workloads = Lists.newArrayList();
		for (TitleWorkload titleWorkload: titleWorkloads) {
			MemberWorkload memberWorkload = titleWorkload.getMemberWorkload(member);
			if (memberWorkload != null) {
				workloads.add(memberWorkload);
			}
		}
		return workloads;
	}

	public TitleWorkload getTitleWorkload(final Integer roleId) {
		// The null default makes this return null when no title has the role id, which tells
		// setTeamAvailability to create a new group.
		return Iterables.find(titleWorkloads, new Predicate<TitleWorkload>() {
			@Override
			public boolean apply(TitleWorkload t) {
				return t.getRoleId().equals(roleId);
			}
		}, null);
	}

	private List<TitleWorkload> setWorkloads() {
		for (AssigneeIssues membersIssue: assigneeIssues ) {
			MemberWorkload memberWorkload = findMemberWorkLoad(membersIssue.getAssignee());
			// Assignees with no member workload in the matrix are ignored.
			if (memberWorkload != null) {
				for (IssueDueDate issue: membersIssue.getIssues()) {
					if (!includeOverdue && issue.isOverDue()) {
						continue;
					}
					if (!memberWorkload.getMember().equals(membersIssue.getAssignee())) {
						continue;
					}
					memberWorkload.addIssueEffort(issue);
				}
			}
		}
		return titleWorkloads;
	}

	private boolean isWorkingDay(LocalDate date) {
		return folio.getWorkingSchedule().isWorkingDay(date);
	}

	private void setTeamAvailability() {
		for (Position position: positions) {
			LocalDate date = period.start();
			LocalDate endDate = period.end();

			MemberWorkload memberWorkload = new MemberWorkload(position.getId(), position.getMember(), position.getCapacity(folio));

			// Both ends are included, so a period from the 1st to the 7th yields seven Workload
			// entries, non-working days among them.
			for (; !date.isAfter(endDate); date = DateUtils.plusDays(date, 1)) {
				memberWorkload.addWorkload(new Workload(date));
			}
			TitleWorkload titleWorkload = getTitleWorkload(position.getTeamRoleId());
			if (titleWorkload == null) {
				titleWorkloads.add(new TitleWorkload(position.getTeamRoleId(), Lists.newArrayList(memberWorkload)));
			} else {
				titleWorkload.addMemberWorkLoad(memberWorkload);
			}
		}
		if (includeUnassigned) {
			setUnassignedAvailability();
		}
	}

	private void setUnassignedAvailability() {

		LocalDate date = period.start();
		// Unlike position rows, this row runs to whichever date DateUtils.latest picks from the
		// period end and folio end, and only working days in the folio's schedule get a Workload.
		LocalDate latest = DateUtils.latest(period.end(), folio.getEndDate());

		// Capacity covers period start to folio end date, under id 0 and member name unassigned.
		MemberWorkload memberWorkload = new MemberWorkload(0L, "unassigned", ResourceCapacity.anonymousFullCapacityForPeriod(new Period(date, folio.getEndDate()), folio));

		for (; !date.isAfter(latest); date = DateUtils.plusDays(date, 1)) {
			if(isWorkingDay(date)) {
				memberWorkload.addWorkload(new Workload(date));
			}
		}

		titleWorkloads.add(new TitleWorkload(UNASSIGNED, Lists.newArrayList(memberWorkload)));
	}
}
