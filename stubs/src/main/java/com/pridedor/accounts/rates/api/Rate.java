// Replacement for the accounts add-on's Rate: one price in a rate table, for a team role or the default.
package com.pridedor.accounts.rates.api;

public interface Rate
{
    LinkType getLinkType();

    /** The team role's id, null for the default rate. */
    Integer getLinkId();

    double getAmount();

    enum LinkType
    {
        DEFAULT_RATE,
        TEAM_ROLE
    }
}
