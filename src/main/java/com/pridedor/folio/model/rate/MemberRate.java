/*
 * Pairs a rate with a user, a role or neither, for listing. The user and role constructors reject
 * a rate linked to someone else. compareTo sorts users by display name first, then roles by name,
 * then unlinked entries by amount, with null names and amounts after non-null ones.
 */
package com.pridedor.folio.model.rate;

import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.role.TeamRole;

import java.text.Collator;

public class MemberRate implements Comparable<MemberRate> {

    private TempoUser user;
    private TeamRole role;
    private Rate rate;

    public MemberRate(final TempoUser user, final Rate rate) {
        // The rate may be null. Otherwise it must be a USER rate whose key equals this user's key.
        // A role or default rate is rejected too.
        if (rate != null && !rate.isRateFor(user.getKey())) {
            throw new IllegalArgumentException();
        }
        this.user = user;
        this.rate = rate;
    }

    public MemberRate(final TeamRole teamRole, final Rate rate) {
        // The same check for roles: only a ROLE rate whose key is this role's id as a string
        // passes.
        if (rate != null && !rate.isRateForRole(teamRole.getId())) {
            throw new IllegalArgumentException();
        }
        this.role = teamRole;
        this.rate = rate;
    }

    public MemberRate(final Rate rate) {
        this.rate = rate;
    }

    /**
     * A null argument sorts after this one. A user entry sorts before a role entry, and a role
     * entry before an entry with neither. So the order is user Ann, user Bob, role Dev, then
     * unlinked rates from smallest to largest amount.
     */
    public int compareTo(final MemberRate otherMemberRate) {
        if (otherMemberRate == null) {
            return -1;
        }
        if (this.user != null) {
            if (otherMemberRate.user == null) {
                return -1;
            }
            if (this.user.getDisplayName() == null) {
                return otherMemberRate.user.getDisplayName() == null ? 0 : 1;
            }
            if (otherMemberRate.user.getDisplayName() == null) {
                return -1;
            }
            // The Collator uses the default locale, so name order follows its language rules
            // rather than raw character codes.
            return Collator.getInstance().compare(this.user.getDisplayName(), otherMemberRate.user.getDisplayName());
        }
        if (this.role != null) {
            if (otherMemberRate.user != null) {
                return 1;
            }
            if (otherMemberRate.role == null) {
                return -1;
            }
            if (this.role.getName() == null) {
                return otherMemberRate.role.getName() == null ? 0 : 1;
            }
            if (otherMemberRate.role.getName() == null) {
                return -1;
            }
            return Collator.getInstance().compare(this.role.getName(), otherMemberRate.role.getName());
        }
        if (otherMemberRate.user != null || otherMemberRate.role != null) {
            return 1;
        }
        if (this.rate == null) {
            return otherMemberRate.rate == null ? 0 : 1;
        }
        if (otherMemberRate.rate == null) {
            return -1;
        }
        if (this.rate.getAmount() == null) {
            return otherMemberRate.rate.getAmount() == null ? 0 : 1;
        }
        if (otherMemberRate.rate.getAmount() == null) {
            return -1;
        }
        // Only the BigDecimal values are compared, without checking currency. compareTo treats 1.0
        // and 1.00 as equal.
        return this.rate.getAmount().getAmount().compareTo(otherMemberRate.getRate().getAmount().getAmount());
    }

    public TempoUser getUser() {
        return user;
    }

    public TeamRole getRole() {
        return role;
    }

    public Rate getRate() {
        return rate;
    }

}
