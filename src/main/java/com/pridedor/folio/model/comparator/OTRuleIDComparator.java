/*
 * Orders OT rules by comparing their ids with the id type's own compareTo, so the order follows
 * the ids alone.
 */
package com.pridedor.folio.model.comparator;

import com.pridedor.folio.model.expense.OTRule;

import java.util.Comparator;

public class OTRuleIDComparator implements Comparator<OTRule>
{
    @Override
    public int compare(OTRule otRule1, OTRule otRule2)
    {
        return otRule1.getId().compareTo(otRule2.getId());
    }
}
