/*
 * Holds one page of member rates together with the full result count and the from and to indexes
 * of the page, so a caller can page through a longer list.
 */
package com.pridedor.folio.model.rate;

import com.google.common.collect.Lists;

import java.util.List;

public class MemberRates {
    private final List<MemberRate> usersAndRates;
    private final int totalCount;
    private int fromIndex;
    private int toIndex;

    public MemberRates(final List<MemberRate> usersAndRates, final int totalCount, final int fromIndex, final int toIndex) {
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
        // The list is copied, so later changes to the caller's list do not show here.
        // getUsersAndRates hands out this copy itself.
        this.usersAndRates = Lists.newArrayList(usersAndRates);
        this.totalCount = totalCount;
    }

    public Integer size() {
        return usersAndRates.size();
    }

    public MemberRate get(int index) {
        return usersAndRates.get(index);
    }

    public List<MemberRate> getUsersAndRates() {
        return usersAndRates;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public int getToIndex() {
        return toIndex;
    }

}
