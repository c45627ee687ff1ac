/*
 * Supplies fixed application settings as a Spring component, where the base URL is the root path
 * and the default locale comes from the JVM.
 */
package com.pridedor.finance.service.configuration;

import com.pridedor.folio.service.configuration.ApplicationSettings;

import java.util.Locale;

import org.springframework.stereotype.Component;

@Component
public class ApplicationSettingsImpl implements ApplicationSettings {

    @Override
    public String getBaseUrl() {
        return "/";
    }

    @Override
    public Locale getDefaultLocale() {
        // This is read on every call, so a later Locale.setDefault changes what this method
        // returns.
        return Locale.getDefault();
    }
}
