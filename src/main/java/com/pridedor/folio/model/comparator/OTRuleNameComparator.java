/*
 * Orders OT rules by name with the shared collator, and falls back to comparing ids when the names
 * match ignoring case.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.util.CollectionUtils;

import java.util.Comparator;

public class OTRuleNameComparator implements Comparator<OTRule>
{
    @Override
    public int compare(OTRule otRule1, OTRule otRule2)
    {
        // Names that differ only in case are ranked by id, so their relative order does not depend
        // on letter case.
        if(otRule1.getName().equalsIgnoreCase(otRule2.getName())) {
            return otRule1.getId().compareTo(otRule2.getId());
        }

        return CollectionUtils.COLLATOR.compare(otRule1.getName(), otRule2.getName());
    }
}
