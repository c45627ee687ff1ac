/*
 * Collects the payments of one report period into category entries, matched by translated category
 * name, while also adding each payment to the period's own cost and effort. Lookup methods gather
 * expense entries across categories into TreeSets sorted by ReportExpenseEntry.compareTo. setCount
 * recomputes the period count from its types.
 */
package com.pridedor.folio.web.rest.folio.report.expense;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.util.I18n;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ReportPeriodEntry extends AbstractExpensesReportEntry {

	@XmlElement public String displayFrom;
	@XmlElement public String displayTo;

	/**
	 * Kept in insertion order, with one entry per translated category name that addExpense sees.
	 */
	@XmlElement private List<ReportCategoryEntry> categories = Lists.newArrayList();
	
	public ReportPeriodEntry(I18n i18n, boolean canSeeSensibleData, TempoTeamRoles roles) {
		super(i18n, roles);
		this.canSeeSensibleData = canSeeSensibleData;
	}
	
	public Set<ReportExpenseEntry> getPositionEntries(Integer roleId) {
		// Entries that compare equal collapse into one in this TreeSet.
		final Set<ReportExpenseEntry> expenseEntries = Sets.newTreeSet();
		for (ReportCategoryEntry categoryEntry : categories) {
			// Only categories flagged hasEffort are searched for position entries.
			if (categoryEntry.hasEffort) {
				expenseEntries.addAll(categoryEntry.getPositionEntries(roleId));
			}
		}
		return expenseEntries;
	}
	
	public Set<ReportExpenseEntry> getExpenseEntries(final String category, final String expenseType) {
		final Set<ReportExpenseEntry> expenseEntries = Sets.newTreeSet();
		for (ReportCategoryEntry categoryEntry : categories) {
			// The category argument is translated before comparison, so callers pass an i18n key
			// rather than a display name.
			if (categoryEntry.category.name.equals(i18n.getText(category))) {
				expenseEntries.addAll(categoryEntry.getExpenseEntries(expenseType));
			}
		}
		return expenseEntries;
	}
	
	public void addExpense(final Payment payment) {
		// Period totals take every payment before the category match. The first category with the
		// same translated name receives the payment; otherwise a new category is created from the
		// payment's key.
		addCost(payment.getAmount());
		addEffort(payment.getRegularHoursEffort(), payment.getOtEffort());
		for (ReportCategoryEntry category : categories) {
			if (category.category.name.equals(i18n.getText(payment.getCategoryKey()))) {
				category.addExpense(payment);
				return;
			}
		}
		final ReportCategoryEntry category = 
				new ReportCategoryEntry(i18n, payment.getCategoryKey(), canSeeSensibleData, roles);
		category.addExpense(payment);
		categories.add(category);
	}

	public void addEmptyExpense() {
		// Each call appends another category, with no check for an existing one.
		final ReportCategoryEntry categoryEntry = new ReportCategoryEntry(
			i18n, "kt.expense.type.empty.category", canSeeSensibleData, roles
		);
		categoryEntry.addEmptyExpense();
		categories.add(categoryEntry);
	}
	
	public List<ReportCategoryEntry> getCategories() {
		return categories;
	}

	public void setCount() {
		// Reset and summed over every type of every category, so it should be called after the
		// last addExpense.
		count = 0;
		for (ReportCategoryEntry category : categories) {
			for (ReportTypeEntry type : category.getTypes()) {
				count += type.count;
			}
		}
	}
	
	public boolean hasOnlySalariesEntries() {
		for (ReportCategoryEntry category : categories) {
			if (!category.hasOnlySalariesEntries()) return false;
		}
		// An empty categories list also yields true.
		return true;
	}
}
