/*
 * Builds an AmountFormat for a locale together with a map from currency code to symbol, loaded
 * from CurrencyAOService; the user overload only resolves the user's locale and delegates.
 */
package com.pridedor.folio.service.formatting;

import com.google.common.collect.Maps;
import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.currency.api.Currency;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.format.AmountFormat;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Implementation of {@link AmountFormatFactory}.
 */
@Component
public class AmountFormatFactoryImpl implements AmountFormatFactory {

    @Autowired
    private CurrencyAOService currencyAOService;

    @Override
    public AmountFormat createAmountFormat(final Locale locale) {
        // The map is rebuilt from every stored currency on each call, and if two currencies share
        // a code, the later one's symbol wins.
        final Map<String, String> symbolsByCurrencyCode = Maps.newHashMap();
        final List<Currency> allCurrencies = currencyAOService.getAllCurrencies();
        for (final Currency currency : allCurrencies) {
            symbolsByCurrencyCode.put(currency.getCode(), currency.getSymbol());
        }

        return AmountFormat.getInstance(locale, symbolsByCurrencyCode);
    }

    @Override
    public AmountFormat createAmountFormat(final FolioUser folioUser) {
        // The user and its I18n must be non-null, or these chained calls throw
        // NullPointerException.
        return createAmountFormat(folioUser.getI18n().getLocale());
    }

}
