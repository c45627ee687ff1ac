/*
 * Guava predicate matching external teams whose external team id equals the given value; a team
 * whose external team id is null throws a NullPointerException.
 */
package com.pridedor.folio.model.team;

import com.google.common.base.Predicate;

public class ExternalTeamPredicates {

    public static Predicate<ExternalTeam> anExternalTeamWithExternalId(final Integer externalId) {
        return new Predicate<ExternalTeam>() {
            @Override
            public boolean apply(ExternalTeam externalTeam) {
                return externalTeam.getExternalTeamId().equals(externalId);
            }
        };
    }
}
