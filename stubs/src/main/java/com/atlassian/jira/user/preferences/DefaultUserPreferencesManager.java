// Stand-in for Jira's UserPreferencesManager implementation: the seed's "userPreferences" (user key -> key -> text), in memory.
package com.atlassian.jira.user.preferences;

import com.atlassian.core.AtlassianCoreException;
import com.atlassian.jira.user.ApplicationUser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.SeedData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultUserPreferencesManager implements UserPreferencesManager
{
    /**
     * Preferences live only in this map, filled once from the seed, so texts set later are lost on
     * restart, unlike Jira, which stores user preferences in its database.
     */
    private final Map<String, Map<String, String>> preferences = new ConcurrentHashMap<String, Map<String, String>>();

    public DefaultUserPreferencesManager()
    {
        JsonElement seed = SeedData.get().get("userPreferences");
        if (seed != null && seed.isJsonObject())
        {
            for (Map.Entry<String, JsonElement> user : ((JsonObject) seed).entrySet())
            {
                for (Map.Entry<String, JsonElement> entry : user.getValue().getAsJsonObject().entrySet())
                {
                    of(user.getKey()).put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
    }

    private Map<String, String> of(String userKey)
    {
        Map<String, String> texts = preferences.get(userKey);
        if (texts == null)
        {
            preferences.putIfAbsent(userKey, new ConcurrentHashMap<String, String>());
            texts = preferences.get(userKey);
        }
        return texts;
    }

    @Override
    public ExtendedPreferences getExtendedPreferences(ApplicationUser user)
    {
        final Map<String, String> texts = user == null ? null : of(user.getKey());
        return new ExtendedPreferences()
        {
            @Override
            public String getText(String key)
            {
                return texts == null ? null : texts.get(key);
            }

            @Override
            public void setText(String key, String value) throws AtlassianCoreException
            {
                if (texts == null)
                {
                    throw new AtlassianCoreException("Anonymous users have no preferences");
                }
                if (value == null)
                {
                    texts.remove(key);
                }
                else
                {
                    texts.put(key, value);
                }
            }
        };
    }
}
