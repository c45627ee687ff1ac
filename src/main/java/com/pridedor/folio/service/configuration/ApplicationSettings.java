/*
 * Exposes the application's base URL and default locale to callers.
 */
package com.pridedor.folio.service.configuration;

import java.util.Locale;

public interface ApplicationSettings {
    String getBaseUrl();

    Locale getDefaultLocale();
}
