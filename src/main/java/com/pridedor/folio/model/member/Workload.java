/*
 * Holds one day's workload as effort per issue key plus sets of overdue and at-risk issue keys;
 * getWorkload totals the efforts, while merge and clone combine or copy these collections.
 */
package com.pridedor.folio.model.member;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public class Workload {
	private LocalDate date;
	private Map<String, BigDecimal> issueEffort = Maps.newHashMap();
	private Set<String> overDueIssueKeys = Sets.newHashSet();
	private Set<String> atRiskIssueKeys = Sets.newHashSet();

	public Workload() {
	}

	public Workload(LocalDate date) {
		this.date = date;
	}

	/**
	 * An empty map gives zero; efforts 2 and 3 give 5.
	 */
	public BigDecimal getWorkload() {
		BigDecimal workload = BigDecimal.ZERO;

		for (BigDecimal effort: issueEffort.values()) {
			workload = workload.add(effort);
		}
		return workload;
	}

	public Set<String> getIssueKeys() {
		// This is the map's live key set, not a copy.
		return issueEffort.keySet();
	}

	public Set<String> getOverDueIssueKeys() {
		return overDueIssueKeys;
	}

	public Set<String> getAtRiskIssueKeys() {
		return atRiskIssueKeys;
	}

	public LocalDate getDate() {
		return date;
	}

	public void setDate(LocalDate date) {
		this.date = date;
	}

	/**
	 * A second call with the same key replaces the earlier effort rather than adding to it.
	 */
	public void addLoad(String issueKey, BigDecimal load) {
		issueEffort.put(issueKey, load);
	}

	public void addOverDueIssueKey(String issueKey) {
		overDueIssueKeys.add(issueKey);
	}

	public void addAtRiskIssueKey(String issueKey) {
		atRiskIssueKeys.add(issueKey);
	}

	public void merge(Workload workload) {
		// Keeps the existing effort for keys present in both, so merging {B:4, C:1} into {A:2,
		// B:3} gives {A:2, B:3, C:1}, total 6; the key sets are unioned.
		for (String issueKey: workload.issueEffort.keySet()) {
			if (!issueEffort.containsKey(issueKey)) {
				issueEffort.put(issueKey, workload.issueEffort.get(issueKey));
			}
		}

		for (String issueKey: workload.getOverDueIssueKeys()) {
			addOverDueIssueKey(issueKey);
		}

		for (String issueKey: workload.getAtRiskIssueKeys()) {
			addAtRiskIssueKey(issueKey);
		}
	}

	@Override
	public Workload clone() {
		Workload clone = new Workload();
		clone.setDate(this.date);
		// Copies the map and rebuilds the key sets, so later changes to the clone leave this
		// instance untouched.
		clone.issueEffort = Maps.newHashMap(this.issueEffort);

		for (String atRiskIssueKey: atRiskIssueKeys) {
			clone.addAtRiskIssueKey(atRiskIssueKey);
		}

		for (String overDueIssueKey: overDueIssueKeys) {
			clone.addOverDueIssueKey(overDueIssueKey);
		}

		return clone;
	}
}
