package com.pridedor.folio.service.workedhours;

import java.math.BigDecimal;

/**
 * Worked Hours of an employee that are tracked under a particular label
 */
public class LabeledWorkedHours {

    /**
     * Effort of the user worked hours that match the label
     */
    private BigDecimal effort  = BigDecimal.ZERO;

    /**
     * Effort of the user over time worked hours that match the label
     */
    private BigDecimal otEffort = BigDecimal.ZERO;

    /**
     * The values are stored as given, so null is allowed here.
     */
    public LabeledWorkedHours(BigDecimal effort, BigDecimal otEffort) {
        this.effort = effort;
        this.otEffort = otEffort;
    }

    public LabeledWorkedHours() {
    }

    public BigDecimal getEffort() {
        return effort;
    }

    public void setEffort(BigDecimal effort) {
        this.effort = effort;
    }

    public BigDecimal getOtEffort() {
        return otEffort;
    }

    public void setOtEffort(BigDecimal otEffort) {
        this.otEffort = otEffort;
    }
}
