/*
 * An amount that can return a converted amount when given a set of currency rates.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.exchangerate.CurrencyRates;

public interface ConvertibleAmount extends Amount {
    ConvertibleAmount convert(CurrencyRates rates);
}
