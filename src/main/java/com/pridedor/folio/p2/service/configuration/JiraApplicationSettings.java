/*
 * Supplies the application's base URL and default locale to the plugin, serving as both its
 * settings source and its URL service. The base URL comes from the SAL application properties and
 * the locale from Jira's own properties.
 */
package com.pridedor.folio.p2.service.configuration;

import com.atlassian.sal.api.ApplicationProperties;
import com.pridedor.folio.service.configuration.ApplicationSettings;
import com.pridedor.platform.api.service.UrlService;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraApplicationSettings implements ApplicationSettings, UrlService {
    @Autowired
    private ApplicationProperties applicationProperties;
    /**
     * Written with its full name because the SAL ApplicationProperties type is already imported
     * under the short name.
     */
    @Autowired
    private com.atlassian.jira.config.properties.ApplicationProperties jiraApplicationProperties;

    @Override
    public String getBaseUrl() {
        return applicationProperties.getBaseUrl();
    }

    @Override
    public Locale getDefaultLocale() {
        return jiraApplicationProperties.getDefaultLocale();
    }
}
