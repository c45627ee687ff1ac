// Replacement for the platform add-on's TempoUser: a user of the host, known or not.
package com.pridedor.platform.api.user;

import com.google.common.base.Predicate;

import java.util.Collection;
import java.util.Comparator;

public interface TempoUser
{
    String getKey();

    String getUsername();

    String getDisplayName();

    String getEmail();

    /** False for a deactivated user and for a user the host does not know. */
    boolean isActive();

    final class Predicates
    {
        private Predicates()
        {
        }

        public static Predicate<TempoUser> isIn(final Collection<TempoUser> users)
        {
            return new Predicate<TempoUser>()
            {
                @Override
                public boolean apply(TempoUser user)
                {
                    return users != null && users.contains(user);
                }
            };
        }

        /** Display names containing the text, ignoring case. */
        public static Predicate<TempoUser> withDisplayNameContaining(final String text)
        {
            return new Predicate<TempoUser>()
            {
                @Override
                public boolean apply(TempoUser user)
                {
                    return user != null && user.getDisplayName() != null && text != null
                            && user.getDisplayName().toLowerCase().contains(text.toLowerCase());
                }
            };
        }
    }

    final class Comparators
    {
        private Comparators()
        {
        }

        /** By display name, ignoring case, then by key. */
        public static Comparator<TempoUser> byAscendingDisplayName()
        {
            return new Comparator<TempoUser>()
            {
                @Override
                public int compare(TempoUser a, TempoUser b)
                {
                    int byName = String.valueOf(a.getDisplayName()).compareToIgnoreCase(String.valueOf(b.getDisplayName()));
                    return byName != 0 ? byName : String.valueOf(a.getKey()).compareTo(String.valueOf(b.getKey()));
                }
            };
        }
    }
}
