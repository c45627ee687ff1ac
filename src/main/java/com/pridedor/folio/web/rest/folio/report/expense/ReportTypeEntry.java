/*
 * Groups the payments of one type, optionally tied to a team role, into a sorted set of expense
 * entries, merging payments that share an expenditure name and a compatible wage. It also keeps
 * the type's cost, effort and entry count.
 */
package com.pridedor.folio.web.rest.folio.report.expense;

import com.google.common.collect.Sets;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.I18n;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ReportTypeEntry extends AbstractExpensesReportEntry implements Comparable<ReportTypeEntry> {

	@XmlElement public String type;
	@XmlElement public Integer teamRoleId;
	
	@XmlElement
	private Set<ReportExpenseEntry> expenses = Sets.newTreeSet();
	
	public ReportTypeEntry(final I18n i18n, final String type, final Integer teamRoleId, final boolean canSeeSensibleData) {
		super(i18n);
		this.type = type;
		this.teamRoleId = teamRoleId;
		this.canSeeSensibleData = canSeeSensibleData;
		count = 0;
	}
	
	public void addExpense(final Payment payment) {
		addCost(payment.getAmount());
		addEffort(payment.getRegularHoursEffort(), payment.getOtEffort());
		for (ReportExpenseEntry expense : expenses) {
			//merge into an existing entry with the same name, unless both have differing wages
			if (expense.name.equals(payment.getExpenditure().getName()) && (expense.getWage() == null || expense.getWage().equals(payment.getWage()))) {
				// The existing entry's wage and date stay as they were, and only cost and effort
				// grow.
				expense.addCost(payment.getAmount());
				expense.addEffort(payment.getRegularHoursEffort(), payment.getOtEffort());
				return;
			}
		}
		expenses.add(new ReportExpenseEntry(i18n, payment, canSeeSensibleData));
		// Without canSeeSensibleData, an effort payment sets the count to 1 instead of
		// incrementing it. Any other payment adds one.
		count = !canSeeSensibleData && payment.getRegularHoursEffort() != null ? 1 : count + 1;
	}

	public Set<ReportExpenseEntry> getExpenses() {
		return expenses;
	}

	@Override
	public int compareTo(ReportTypeEntry reportTypeEntry) {
		// Types are compared by collated type name only.
		return CollectionUtils.compareWithCollation(type, reportTypeEntry.type);
	}

	public boolean isPositionEntry() {
		// A type counts as a position entry exactly when it carries a team role id.
		return teamRoleId != null;
	}
}
