/*
 * Shared base for expense report nodes. It holds running cost and effort totals, plus i18n and
 * team roles that are not marshalled and are used by subclasses. addCost and addEffort ignore null
 * amounts. Effort amounts are added only when canSeeSensibleData is true, but the hasEffort flags
 * are set either way, so a report can show that effort exists without revealing its size.
 */
package com.pridedor.folio.web.rest.folio.report.expense;

import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.BooleanUtils;

@XmlRootElement
public class AbstractExpensesReportEntry extends RestTemplate {
    @XmlElement
    public boolean hasEffort;
    @XmlElement
    public boolean hasOtEffort;
    @XmlElement
    public Integer count;
    @XmlElement
    public Boolean canSeeSensibleData;
    @XmlElement
    public ExpenditureCollectionType type;
    @XmlElement
    private BigDecimal otEffort = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal totalCost = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal effort = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal totalEffort = BigDecimal.ZERO;
    @XmlTransient
    protected I18n i18n;
    @XmlTransient
    protected TempoTeamRoles roles;

    public AbstractExpensesReportEntry(I18n i18n) {
        // Without explicit roles the entry uses NO_ROLES.
        this(i18n, TempoTeamRoles.NO_ROLES);
    }

    public AbstractExpensesReportEntry(I18n i18n, TempoTeamRoles roles) {
        this.i18n = i18n;
        this.roles = roles;
    }

    public BigDecimal getTotalCost() {
        return totalCost;
    }

    public void addCost(BigDecimal amount) {
        if (amount != null) {
            this.totalCost = totalCost.add(amount);
        }
    }

    public BigDecimal getEffort() {
        return effort;
    }

    public BigDecimal getOtEffort() {
        return otEffort;
    }

    public void addEffort(BigDecimal effort, BigDecimal otEffort) {
        if (effort != null) {
            // Any nonzero regular effort counts, including negative values, while overtime below
            // must be strictly positive.
            if (effort.compareTo(BigDecimal.ZERO) != 0) {
                // BooleanUtils.isTrue treats a null canSeeSensibleData as false, so amounts stay
                // hidden until the flag is set.
                if (BooleanUtils.isTrue(canSeeSensibleData)) {
                    this.effort = this.effort.add(effort);
                    this.totalEffort = this.totalEffort.add(effort);
                }
                hasEffort = true;
            }
            // Overtime is checked only when regular effort is non-null. For example, effort 0 with
            // overtime 2 adds 2 to otEffort and totalEffort and sets hasOtEffort, while hasEffort
            // stays false; effort 8 with overtime 2 adds 10 to totalEffort.
            if (otEffort != null && otEffort.compareTo(BigDecimal.ZERO) > 0) {
                if (BooleanUtils.isTrue(canSeeSensibleData)) {
                    this.otEffort = this.otEffort.add(otEffort);
                    this.totalEffort = this.totalEffort.add(otEffort);
                }
                hasOtEffort = true;
            }
        }
    }
}
