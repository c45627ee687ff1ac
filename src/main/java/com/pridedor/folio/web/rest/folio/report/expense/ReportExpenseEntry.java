/*
 * Builds one report line from a single payment, and when canSeeSensibleData is false it blanks the
 * description, blanks the name of position payments and drops the wage. Entries order by collated
 * name, then by occurrence date, then by expenditure id.
 */
package com.pridedor.folio.web.rest.folio.report.expense;

import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.I18n;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.ObjectUtils;
import org.joda.time.LocalDate;

@XmlRootElement
public class ReportExpenseEntry extends AbstractExpensesReportEntry implements Comparable<ReportExpenseEntry> {

	@XmlElement public String name;
	@XmlElement public String description;
	@XmlElement public Long expenditureId;
	/**
	 * Private but still serialized, and it is written only through setWage, so the visibility rule
	 * there applies to every assignment.
	 */
	@XmlElement private BigDecimal wage;
	
	@XmlTransient private LocalDate occurredDate;
	
	public ReportExpenseEntry(I18n i18n, Payment payment, boolean canSeeSensibleData) {
		super(i18n);
		// Must be assigned before setWage runs, because setWage reads this flag.
		this.canSeeSensibleData = canSeeSensibleData;
		description = canSeeSensibleData ? payment.getExpenditure().getDescription() : "";
		expenditureId = payment.getExpenditure().getId();
		addCost(payment.getAmount());
		occurredDate = payment.getDate();
		// For example, a position payment seen without canSeeSensibleData gets "" as its name,
		// while an ordinary expense keeps its expenditure name.
		this.name = !canSeeSensibleData && payment.isPositionPayment() ? "" : payment.getExpenditure().getName();
		//expense or position expense
		if (payment.getRegularHoursEffort() != null) {
			if (canSeeSensibleData) {
				setWage(payment.getWage());	
			}
			addEffort(payment.getRegularHoursEffort(), payment.getOtEffort());
		}
	}
	
	public BigDecimal getWage() {
		return wage;
	}
	
	public void setWage(final BigDecimal wage) {
		// A null wage leaves the current value untouched, while a non-null wage is stored only
		// when canSeeSensibleData is true.
		if (wage != null) {
			this.wage = canSeeSensibleData ? wage : null; 
		}
	}

	@Override
	public int compareTo(ReportExpenseEntry reportExpenseEntry) {
		int compare = CollectionUtils.compareWithCollation(name, reportExpenseEntry.name);
		if (compare != 0) return compare;

		// Both occurrence dates must be non-null here, because this.occurredDate is dereferenced
		// directly.
		compare = occurredDate.compareTo(reportExpenseEntry.occurredDate);
		if (compare != 0) return compare;

		// ObjectUtils.compare sorts a null expenditure id before any non-null id.
		return ObjectUtils.compare(expenditureId, reportExpenseEntry.expenditureId);
	}
}
