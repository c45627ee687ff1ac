/*
 * Holds one dated cost against an expenditure, split into regular-hours and overtime money and
 * effort, with an optional wage. The total getters add overtime to regular values. convert
 * rescales the money by a currency factor chosen for the payment's date. equals and hashCode group
 * payments by expenditure id, category, position flag and wage. Payments.mergedByExpenditure uses
 * that grouping to find partners and then folds them together with merge.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.exchangerate.CurrencyRates;
import com.pridedor.folio.model.team.TempoTeamRoles;

import java.io.Serializable;
import java.math.BigDecimal;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

public class Payment implements DatedAmount, Serializable {
    private static final long serialVersionUID = 2019916405955472735L;

    /**
     * Date the cost falls on; getDate returns it, and convert uses it to choose the currency
     * factor.
     */
    private LocalDate incurredDate;

    /**
     * Regular-hours money and effort; getAmount and getEffort add the overtime fields on top of
     * these.
     */
    private BigDecimal amount;
    private BigDecimal effort;

    /**
     * Overtime money and effort may stay null; the public overtime getters then report zero
     * instead of null.
     */
    private BigDecimal otAmount;
    private BigDecimal otEffort;

    /**
     * Set for position payments; a non-null wage alone is enough to make isPositionPayment true.
     */
    private BigDecimal wage;

    private Expenditure expenditure;

    @Override
    public LocalDate getDate() {
        return incurredDate;
    }

    public BigDecimal getRegularHoursAmount() {
        return amount;
    }

    public void setRegularHoursAmount(final BigDecimal amount) {
        this.amount = amount;
    }

    @Override
    public BigDecimal getAmount() {
        // Regular plus overtime when overtime is set, e.g. 80 + 20 = 100; with no overtime the
        // regular amount is returned as it is.
        if (otAmount != null) {
            return amount.add(otAmount);
        } else {
            return amount;
        }
    }

    public BigDecimal getRegularHoursEffort() {
        return effort;
    }

    public void setRegularHoursEffort(final BigDecimal effort) {
        this.effort = effort;
    }


    public BigDecimal getEffort() {
        // Null whenever regular effort is null, even if overtime effort is set; otherwise regular
        // plus any overtime, e.g. 8 + 1.5 = 9.5.
        if (effort == null) {
            return null;
        }

        BigDecimal totalEffort = effort;
        if (otEffort != null) {
            totalEffort = totalEffort.add(otEffort);
        }
        return totalEffort;
    }

    public BigDecimal getWage() {
        return wage;
    }

    public Expenditure getExpenditure() {
        return expenditure;
    }

    public BigDecimal getOtAmount() {
        return otAmount != null ? otAmount : BigDecimal.ZERO;
    }

    public void setOtAmount(final BigDecimal otAmount) {
        this.otAmount = otAmount;
    }

    public BigDecimal getOtEffort() {
        return otEffort != null ? otEffort : BigDecimal.ZERO;
    }

    public void setOtEffort(final BigDecimal otEffort) {
        this.otEffort = otEffort;
    }

    public void setExpenditure(final Expenditure expenditure) {
        this.expenditure = expenditure;
    }

    public boolean isPositionPayment() {
        // A wage or a regular effort marks a position payment; getExpenditureType and
        // getExpenditureTeamRoleId then treat the expenditure as a Position.
        return wage != null || effort != null;
    }

    public void setWage(final BigDecimal wage) {
        this.wage = wage;
    }

    public void setIncurredDate(final LocalDate incurredDate) {
        this.incurredDate = incurredDate;
    }

    ///CLOVER:OFF
    @Override
    public Payment convert(final CurrencyRates rates) {
        // A factor equal to one by compareTo, such as 1.00, returns this same instance. Otherwise
        // a clone gets its regular amount, overtime amount and wage multiplied, while efforts stay
        // unchanged. Example: amount 100, no overtime and factor 0.5 give regular 50 and overtime
        // 0, because getOtAmount supplies zero.
        final BigDecimal factor = rates.forDate(incurredDate);

        if (factor.compareTo(BigDecimal.ONE) == 0) {
            return this;
        }

        final Payment payment = clone();
        payment.setRegularHoursAmount(getRegularHoursAmount().multiply(factor));
        payment.setOtAmount(getOtAmount().multiply(factor));
        if (getWage() != null) {
            payment.setWage(getWage().multiply(factor));
        }
        return payment;
    }

    @Override
    public int hashCode() {
        // Uses the same four values as equals, so equal payments hash alike; date and amounts take
        // no part, and expenditure must be non-null.
        return new HashCodeBuilder(17, 31)
                .append(expenditure.getId())
                .append(expenditure.getCategory())
                .append(isPositionPayment())
                .append(wage)
                .toHashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Payment)) {
            return false;
        }
        final Payment pmt = (Payment) obj;
        // Equal means the same expenditure id and category, position flag and wage, whatever the
        // dates or amounts; mergedByExpenditure relies on this grouping key.
        return new EqualsBuilder()
                .append(expenditure.getId(), pmt.expenditure.getId())
                .append(expenditure.getCategory(), pmt.expenditure.getCategory())
                .append(isPositionPayment(), pmt.isPositionPayment())
                .append(wage, pmt.wage)
                .isEquals();
    }

    ///CLOVER:ON

    @Override
    public Payment clone() {
        // Copies every field; the expenditure reference is shared with the original, and the
        // BigDecimal and LocalDate values are immutable, so sharing them passes on no later
        // changes.
        final Payment clone = new Payment();
        clone.incurredDate = incurredDate;
        clone.amount = amount;
        clone.effort = effort;
        clone.otAmount = otAmount;
        clone.otEffort = otEffort;
        clone.wage = wage;
        clone.expenditure = expenditure;
        return clone;
    }

    public boolean hasAmount() {
        // Compares by compareTo, so 0.00 counts as zero; the regular amount must be set.
        return amount.compareTo(BigDecimal.ZERO) != 0 ||
                otAmount != null && otAmount.compareTo(BigDecimal.ZERO) != 0;
    }

    public String getCategoryKey() {
        return expenditure.getCategoryKey();
    }

    /**
     * Gets the payments Expenditure Type
     *
     * @param roles Team Roles to fill in the name for position payments
     * @return expenditure type
     */
    public String getExpenditureType(final TempoTeamRoles roles) {
        // Position payments show the name of their team role, looked up in roles by the Position's
        // role id; other payments show the expenditure's own type. When the position flag is set,
        // the expenditure must be a Position or the cast fails.
        return (isPositionPayment()) ? roles.getTeamRole(((Position) getExpenditure()).getTeamRoleId()).getName() : getExpenditure().getType();
    }

    public Integer getExpenditureTeamRoleId(final TempoTeamRoles roles) {
        // Role id for position payments and null for every other payment; Payments.ofRole filters
        // on this value.
        return (isPositionPayment()) ? roles.getTeamRole(((Position) getExpenditure()).getTeamRoleId()).getId() : null;
    }

    public void merge(final Payment otherPayment) {
        // A null partner leaves this payment unchanged.
        if (otherPayment == null) {
            return;
        }
        // Both expenditures must be equal by Expenditure.equals; otherwise an
        // IllegalArgumentException is thrown.
        if (!this.expenditure.equals(otherPayment.expenditure)) {
            throw new IllegalArgumentException("Cannot merge payments of different expenditures");
        }
        // Adds each part into this payment, e.g. regular 50 merged with 30 becomes 80; date, wage
        // and expenditure keep this payment's values.
        if (otherPayment.getRegularHoursAmount() != null) {
            addRegularHoursAmount(otherPayment.getRegularHoursAmount());
        }
        if (otherPayment.getOtAmount() != null) {
            addOvertimeAmount(otherPayment.getOtAmount());
        }
        if (otherPayment.getRegularHoursEffort() != null) {
            addRegularHoursEffort(otherPayment.getRegularHoursEffort());
        }
        if (otherPayment.getOtEffort() != null) {
            addOvertimeEffort(otherPayment.getOtEffort());
        }
    }

    /**
     * Each add helper takes the incoming value when this payment's field is null, and otherwise
     * adds it to the current value.
     */
    private void addRegularHoursAmount(final BigDecimal amount) {
        setRegularHoursAmount(getRegularHoursAmount() == null ? amount : getRegularHoursAmount().add(amount));
    }

    private void addOvertimeAmount(final BigDecimal amount) {
        setOtAmount(getOtAmount() == null ? amount : getOtAmount().add(amount));
    }

    private void addRegularHoursEffort(final BigDecimal effort) {
        setRegularHoursEffort(getRegularHoursEffort() == null ? effort : getRegularHoursEffort().add(effort));
    }

    private void addOvertimeEffort(final BigDecimal effort) {
        setOtEffort(getOtEffort() == null ? effort : getOtEffort().add(effort));
    }
}
