/*
 * Holds one time entry: its hours, the share of those hours counted as overtime, its labels,
 * account and issue, with helpers that match it against filters, give it overtime, scale it and
 * combine it with another entry. A null overtime means undefined, which is distinct from zero.
 */
package com.pridedor.folio.model.member;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryType;
import com.pridedor.folio.util.math.MathUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class LoggedTime implements Serializable {

	private static final long serialVersionUID = 7656774741437497939L;

	private BigDecimal hours = BigDecimal.ZERO;
	/**
	 * Overtime is zero for the hours-only constructors; only the constructors that take an
	 * overtime argument can leave it null.
	 */
	private BigDecimal overtime = BigDecimal.ZERO;
	private Set<String> labels = Sets.newHashSet();
	private Account account;
	private Long issueId;

	public LoggedTime(BigDecimal hours) {
		this.hours = hours;
	}

	public LoggedTime(BigDecimal hours, BigDecimal overtime) {
		this(hours);
		this.overtime = overtime;
	}

	public LoggedTime(BigDecimal hours, Long issueId, Set<String> labels, Account account) {
		this(hours);
		this.issueId = issueId;
		// A null label set becomes an empty one, so hasLabel and hasLabelIn never see null.
		this.labels = labels != null ? labels : new HashSet<String>();
		this.account = account;
	}

	public LoggedTime(BigDecimal hours, BigDecimal overtime, Long issueId, Set<String> labels, Account account) {
		this(hours, issueId, labels, account);
		this.overtime = overtime;
	}

	public BigDecimal getHours() {
		return hours;
	}

	public Set<String> getLabels() {
		// Returns a copy, so callers cannot change this entry's labels through it.
		return Sets.newHashSet(labels);
	}

	public Long getIssueId() {
		return issueId;
	}

	public boolean hasLabel(String label) {
		return labels.contains(label);
	}

	/**
	 * Indicates whether a LoggedTime has a label included in the target labels
	 * @param targetLabels The labels to search for
	 * @return true if a label is found in the target labels, false otherwise
	 */
	public boolean hasLabelIn(final List<String> targetLabels) {
		return Iterables.any(labels, new Predicate<String>() {
			@Override
			public boolean apply(@Nullable String label) {
				return targetLabels.contains(label);
			}
		});
	}

	public BigDecimal distributeOvertime(BigDecimal overtime) {
		// Replaces any previous overtime with as much of the offer as the hours allow and returns
		// the rest: offering 5 to a 3h entry stores 3 and returns 2, while offering 2 stores 2 and
		// returns 0.
		this.overtime = MathUtils.min(overtime, hours);
		return overtime.subtract(this.overtime);
	}

	public BigDecimal getOvertime() {
		return overtime;
	}

	public boolean hasOvertimeDefined() {
		return overtime != null;
	}

	public LoggedTime applyRatio(BigDecimal percentage) {
		// The argument is a percentage, so 50 becomes 0.5 and turns 8h into 4h. Overtime is only
		// capped at the new hours: 6h becomes 4h, while 2h stays 2h.
		BigDecimal ratioAsFraction = MathUtils.divide(percentage, MathUtils.HUNDRED, 10);
		hours = MathUtils.multiply(getHours(), ratioAsFraction, 10);
		overtime = hasOvertimeDefined() ? MathUtils.min(getOvertime(), getHours()) : null;
		return this;
	}

	public void clearOvertime() {
		overtime = null;
	}
	
	public Account getAccount() {
		return account;
	}

	public LoggedTime merge(LoggedTime loggedTime) {
		LoggedTime mergedLoggedTime = copy();
		// Hours are summed with null treated as zero. Overtime is summed too, but when this side's
		// overtime is undefined the other side's value, which may be null, is taken as it is.
		mergedLoggedTime.hours = hours != null ? hours.add(loggedTime.hours != null ? loggedTime.getHours() : BigDecimal.ZERO)
				: loggedTime.getHours();
		mergedLoggedTime.overtime = hasOvertimeDefined() ?
			overtime.add(loggedTime.hasOvertimeDefined() ? loggedTime.getOvertime() : BigDecimal.ZERO) :
			loggedTime.getOvertime();
		// Only labels present on both entries are kept; the account comes from the argument, and
		// the issue id from this entry.
		mergedLoggedTime.labels = Sets.newHashSet(Sets.intersection(labels, loggedTime.getLabels()));
		mergedLoggedTime.account = loggedTime.account;
		return mergedLoggedTime;
	}

	private LoggedTime copy() {
		return new LoggedTime(hours, overtime, issueId, Sets.newHashSet(labels), account);
	}

	public boolean hasAccountWithCapitalizedCategory() {
		if (account == null) return false;
		Category category = account.getCategory();
		if (category == null) return false;
		CategoryType categoryType = category.getCategoryType();
		// The category type's id is compared with LoggedHours.CAPITALIZED_ID.
		return categoryType != null && categoryType.getId() == LoggedHours.CAPITALIZED_ID;
	}

    public boolean hasAccountWithKey(String accountKey) {
        return account != null && StringUtils.equals(accountKey, account.getKey());
    }

    public boolean hasIssue(Long issueId) {
        // ObjectUtils.compare treats two nulls as equal, so a null argument matches entries that
        // have no issue.
        return ObjectUtils.compare(this.issueId, issueId) == 0;
    }
}
