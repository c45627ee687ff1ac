/*
 * Ways an expense is incurred, once, recurrent or amortized, each mapped to a localization key.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.utils.LocalizedEnum;

public enum Incurrence implements LocalizedEnum
{
    ONCE("kt.expense.incurrence.once"),
    RECURRENT("kt.expense.incurrence.recurrent"),
    AMORTIZED("kt.expense.incurrence.amortized");

    private String key;

    private Incurrence(String key)
    {
        this.key = key;
    }

    @Override
    public String getKey()
    {
        return key;
    }
}
