// Stand-in for Jira's ApplicationProperties implementation: the seed's "applicationProperties"; the base URL is the running host's.
package com.atlassian.jira.config.properties;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.SeedData;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The base URL answers the system property {@code jirahost.baseUrl} (set by the launcher) before the seed's value. */
public class DefaultApplicationProperties implements ApplicationProperties
{
    /**
     * Filled once from the seed; unlike Jira's ApplicationProperties, nothing here can change a
     * value later.
     */
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public DefaultApplicationProperties()
    {
        JsonElement seed = SeedData.get().get("applicationProperties");
        if (seed != null && seed.isJsonObject())
        {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) seed).entrySet())
            {
                values.put(entry.getKey(), entry.getValue().isJsonNull() ? null : entry.getValue().getAsString());
            }
        }
    }

    @Override
    public String getString(String key)
    {
        if (APKeys.JIRA_BASEURL.equals(key) && System.getProperty("jirahost.baseUrl") != null)
        {
            return System.getProperty("jirahost.baseUrl");
        }
        return values.get(key);
    }

    @Override
    public boolean getOption(String key)
    {
        return Boolean.parseBoolean(values.get(key));
    }

    @Override
    public Locale getDefaultLocale()
    {
        String locale = values.get("jira.i18n.default.locale");
        if (locale == null || locale.isEmpty())
        {
            return Locale.getDefault();
        }
        String[] parts = locale.split("_");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }
}
