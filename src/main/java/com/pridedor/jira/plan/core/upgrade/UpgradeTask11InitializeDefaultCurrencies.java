/*
 * Reads all existing currency entities and collects their codes. It then creates an entity for
 * each system currency whose code is missing, so existing and user-added currencies stay unchanged
 * and a rerun adds no duplicate codes.
 */
package com.pridedor.jira.plan.core.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.pridedor.folio.currency.ao.CurrencyAOServiceImpl;
import com.pridedor.folio.currency.ao.CurrencyEntity;
import com.pridedor.folio.currency.api.Currency;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class UpgradeTask11InitializeDefaultCurrencies extends UpgradePlanCore {

    protected UpgradeTask11InitializeDefaultCurrencies (ActiveObjects ao) {
        super(ao);
    }

    @Override
    protected int getMinorBuildNumber () {
        return 11;
    }

    @Override
    public String getShortDescription () {
        return "Initialize default currencies";
    }

    @Override
    protected void performUpgrade () throws Exception {
        CurrencyEntity[] currencyEntities = ao.find(CurrencyEntity.class);
        // Codes are compared with String equals, so the match is case-sensitive; a linear list is
        // used, since contains is called once per system currency.
        List<String> existingCurrencyCodes = Arrays.stream(currencyEntities)
                .map(CurrencyEntity::getCode)
                .collect(Collectors.toList());

        for (Currency systemCurrency : Currency.systemCurrencies()) {
            if (!existingCurrencyCodes.contains(systemCurrency.getCode())) {
                // The new row's fields come from CurrencyAOServiceImpl.toData for this system
                // currency.
                ao.create(CurrencyEntity.class, CurrencyAOServiceImpl.toData(systemCurrency));
            }
        }
    }
}
