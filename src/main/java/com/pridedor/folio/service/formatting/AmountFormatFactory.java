package com.pridedor.folio.service.formatting;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.format.AmountFormat;

import java.util.Locale;

/**
 * Creates {@link AmountFormat} for FolioUser/Locale.
 */
public interface AmountFormatFactory {
    /**
     * Creates an {@link AmountFormat} instance for the specified {@link Locale}.
     *
     * @param locale The locale to use.
     * @return The amount format.
     */
    AmountFormat createAmountFormat(Locale locale);

    /**
     * Creates an {@link AmountFormat} instance for the specified {@link FolioUser}'s locale.
     *
     * @param folioUser The folio user.
     * @return The amount format.
     */
    AmountFormat createAmountFormat(final FolioUser folioUser);
}
