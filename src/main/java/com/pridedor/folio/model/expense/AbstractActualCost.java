/*
 * Base for amounts made from a list of Payment objects. It keeps the list it is given, or starts
 * with an empty list when passed null.
 */
package com.pridedor.folio.model.expense;

import com.google.common.collect.Lists;

import java.util.List;

public abstract class AbstractActualCost implements Amount {
    private List<Payment> payments = Lists.newArrayList();

    public AbstractActualCost(List<Payment> payments) {
        if (payments != null) {
            this.payments = payments;
        }
    }

    protected List<Payment> getPayments() {
        return payments;
    }
}
