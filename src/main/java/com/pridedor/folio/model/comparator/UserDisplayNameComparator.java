/*
 * Orders users by display name with the shared collator. A null user, or a user without a display
 * name, compares as equal to anyone.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Comparator;

public class UserDisplayNameComparator implements Comparator<TempoUser>
{
    @Override
    public int compare(TempoUser userKey1, TempoUser userKey2)
    {
        // Missing users or names tie with every user, so where they land after sorting depends on
        // the input order.
        if (userKey1 == null || userKey2 == null) return 0;
        if (userKey1.getDisplayName() == null || userKey2.getDisplayName() == null) return 0;

        return CollectionUtils.COLLATOR.compare(userKey1.getDisplayName(), userKey2.getDisplayName());
    }
}
