/*
 * Groups payments under one time period and derives totals, sorted views and subsets from them.
 * mergedByExpenditure folds together payments whose Payment keys are equal. brokenDownBy spreads
 * the payments over the sub-periods a PeriodSplitter yields, and the of methods filter by expense
 * type or by team role. Each of these returns a new Payments that holds a copy of the period, and
 * lists of Payments sort by period start.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.comparator.PaymentExpenditureTypeComparator;
import com.pridedor.folio.model.comparator.PaymentExpenseCategoryComparator;
import com.pridedor.folio.model.comparator.PaymentExpenseNameComparator;
import com.pridedor.folio.model.comparator.PaymentExpenseTypeComparator;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.PeriodSplitter;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

public class Payments implements Comparable<Payments> {
    /**
     * Span the payments belong to; compareTo, getStart and getEnd all read it.
     */
    private Period period;
    private List<Payment> payments = Lists.newArrayList();

    public Payments(final Period period) {
        this.period = period;
    }

    public Payments(final List<Payment> payments, final Period period) {
        this(period);
        // Keeps the given list itself, not a copy, so addPayment and sort also change the caller's
        // list.
        this.payments = payments;
    }

    public Payments mergedByExpenditure() {
        final List<Payment> mergedPayments = Lists.newArrayList();
        for (final Payment payment : payments) {
            // Each payment is cloned first, so merging never alters the payments held here.
            final Payment original = payment.clone();

            // Linear search for an already collected payment with the same expenditure id,
            // category, position flag and wage. The first such payment absorbs the later ones and
            // keeps its own date. Example: A and C on one expenditure plus B on another give two
            // entries, A+C and B.
            Payment pmt = Iterables.find(mergedPayments, new Predicate<Payment>() {
                @Override
                public boolean apply(final Payment p) {
                    return p.equals(original);
                }
            }, null);

            if (pmt != null) {
                pmt.merge(original);
                continue;
            }

            mergedPayments.add(original);
        }

        return new Payments(mergedPayments, period.copy());
    }

    public void addPayments(final List<Payment> payments) {
        this.payments.addAll(payments);
    }

    public void addPayment(final Payment payment) {
        payments.add(payment);
    }

    public BigDecimal getTotalAmount() {
        BigDecimal total = BigDecimal.ZERO;
        for (final Payment payment : payments) {
            // Each payment adds regular plus overtime money, and a null total counts as zero.
            total = total.add(payment.getAmount() != null ? payment.getAmount() : BigDecimal.ZERO);
        }
        return total;
    }

    public BigDecimal getTotalEffort() {
        BigDecimal total = BigDecimal.ZERO;
        for (final Payment payment : payments) {
            // Only regular-hours effort is summed; overtime effort is left out of this total.
            total = total.add(payment.getRegularHoursEffort() != null ? payment.getRegularHoursEffort() : BigDecimal.ZERO);
        }
        return total;
    }

    public boolean hasPayments() {
        return !payments.isEmpty();
    }

    public void sortBy(final Comparator<Payment>... paymentOrders) {
        // Sorts once per comparator, in the order given. Collections.sort is stable, so the last
        // comparator sets the main order and the earlier ones break its ties.
        for (final Comparator<Payment> paymentComparator : paymentOrders) {
            Collections.sort(payments, paymentComparator);
        }
    }

    public void sort() {
        // Following the rule above, the result is ordered first by expenditure type, then expense
        // category, then expense type, then expense name.
        sortBy(
                PaymentExpenseNameComparator.byExpenseName(),
                PaymentExpenseTypeComparator.byExpenseType(),
                PaymentExpenseCategoryComparator.byExpenseCategory(),
                PaymentExpenditureTypeComparator.byExpenditureType()
        );
    }

    @Override
    public int compareTo(final Payments payments) {
        return period.start().compareTo(payments.period.start());
    }

    public List<Payments> brokenDownBy(final PeriodSplitter by) {
        // The splitter cuts this period into sub-periods, and each sub-period gets its own group.
        return getPeriodsPayments(by.getPeriodsFrom(period));
    }

    public List<Payments> getPeriodsPayments(final List<Period> periods) {
        final List<Payments> paymentPeriods = Lists.newArrayList();
        final Map<LocalDate, Payments> paymentPeriodsWithPayment = getPeriodsPaymentsByDate(periods);
        // Every requested period appears once, with an empty Payments when no payment fell in it;
        // the list is then sorted by period start.
        for (final Period period : periods) {
            if (paymentPeriodsWithPayment.containsKey(period.start())) {
                paymentPeriods.add(paymentPeriodsWithPayment.get(period.start()));
            } else {
                paymentPeriods.add(new Payments(period));
            }
        }
        Collections.sort(paymentPeriods);
        return paymentPeriods;
    }

    private Map<LocalDate, Payments> getPeriodsPaymentsByDate(final List<Period> periods) {
        final Map<LocalDate, Payments> periodsWithPayment = new TreeMap<LocalDate, Payments>();

        // With an invalid own period or no sub-periods, no payment is assigned, so
        // getPeriodsPayments returns only empty groups.
        if (!period.isValid() || periods.isEmpty()) {
            return periodsWithPayment;
        }

        // A single forward pass that never moves back, so payments must come in date order and
        // periods in start order.
        int index = 0;
        Period currentPeriod = periods.get(index);
        Payments paymentPeriod = new Payments(currentPeriod);

        for (final Payment payment : payments) {
            // Steps past each period that ends before the payment's date and stores that period's
            // group, empty or not, under its start date. Example: with periods Jan, Feb and Mar, a
            // payment on 2 Mar stores Jan, then an empty Feb, and settles on Mar.
            while (index < periods.size() && currentPeriod.endsBefore(payment.getDate())) {
                paymentPeriod.sort();
                periodsWithPayment.put(currentPeriod.start(), paymentPeriod);

                index++;
                // Past the last period, currentPeriod stays on it and its stored group stays
                // current, so later payments fail the contains check.
                if (index >= periods.size()) {
                    break;
                }

                currentPeriod = periods.get(index);
                paymentPeriod = new Payments(currentPeriod);
            }

            // A payment outside the current period, such as one dated before the first period
            // starts, is dropped.
            if (currentPeriod.contains(payment.getDate())) {
                paymentPeriod.addPayment(payment);
            }
        }

        // The open group is stored only if it received payments; getPeriodsPayments fills in the
        // empty ones anyway.
        if (paymentPeriod.hasPayments()) {
            paymentPeriod.sort();
            periodsWithPayment.put(currentPeriod.start(), paymentPeriod);
        }

        return periodsWithPayment;
    }

    public LocalDate getStart() {
        return period.start();
    }

    public LocalDate getEnd() {
        return period.end();
    }

    public List<Payment> getPayments() {
        // Read-only view; changes must go through addPayment or addPayments.
        return Collections.unmodifiableList(payments);
    }

    public Payments ofExpenseType(final String expenseType) {
        final List<Payment> matchingPayments = Lists.newArrayList(
                Iterables.filter(payments, new Predicate<Payment>() {
                    @Override
                    public boolean apply(final Payment payment) {
                        // Keeps only Expense expenditures whose type matches; StringUtils.equals
                        // treats two nulls as equal.
                        return StringUtils.equals(payment.getExpenditure().getType(), expenseType) && payment.getExpenditure() instanceof Expense;
                    }
                }));

        return new Payments(matchingPayments, period.copy());
    }

    public Payments ofRole(final int roleId, final TempoTeamRoles roles) {
        final List<Payment> matchingPayments = Lists.newArrayList(
                Iterables.filter(payments, new Predicate<Payment>() {
                    @Override
                    public boolean apply(final Payment payment) {
                        // Compares the payment's role id, which is null for non-position payments,
                        // with the requested id.
                        return MathUtils.compare(payment.getExpenditureTeamRoleId(roles), Integer.valueOf(roleId)) == 0;
                    }
                }));

        return new Payments(matchingPayments, period.copy());
    }

    public int size() {
        return payments.size();
    }
}
