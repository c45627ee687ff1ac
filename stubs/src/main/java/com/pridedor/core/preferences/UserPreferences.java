// Replacement for the core add-on's UserPreferences: the logged-in user's Tempo preferences from the seed's "coreSettings".
package com.pridedor.core.preferences;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import jirahost.SeedData;

/** "coreSettings": {"userPreferences": {userKey: {name: value, ...}}}. */
public class UserPreferences
{
    private final UserAuthenticationContext authenticationContext;

    public UserPreferences(UserAuthenticationContext authenticationContext)
    {
        this.authenticationContext = authenticationContext;
    }

    /** The current user's preferences as a JSON object text; "{}" when they have none or nobody is logged in. */
    public String getCachedPreferencesAsString()
    {
        TempoUser user = authenticationContext.getAuthenticatedUser();
        JsonElement settings = SeedData.get().get("coreSettings");
        if (user == null || settings == null || !settings.isJsonObject())
        {
            return "{}";
        }
        JsonElement all = settings.getAsJsonObject().get("userPreferences");
        JsonElement mine = all != null && all.isJsonObject() ? all.getAsJsonObject().get(user.getKey()) : null;
        return mine != null && mine.isJsonObject() ? mine.toString() : new JsonObject().toString();
    }
}
