// Replacement for the core add-on's GlobalConfigurationService: the Tempo-wide settings of the seed's "coreSettings".
package com.pridedor.core.global.configuration.services;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import jirahost.SeedData;

/** "coreSettings": {userCanChangeBilledHours, adminCanChangeBilledHours, planApprovalEnabled}; a setting left out is off. */
public class GlobalConfigurationService
{
    private final boolean userCanChangeBilledHours;
    private final boolean adminCanChangeBilledHours;
    private final boolean planApprovalEnabled;

    public GlobalConfigurationService()
    {
        JsonElement section = SeedData.get().get("coreSettings");
        JsonObject settings = section != null && section.isJsonObject() ? section.getAsJsonObject() : new JsonObject();
        userCanChangeBilledHours = flag(settings, "userCanChangeBilledHours");
        adminCanChangeBilledHours = flag(settings, "adminCanChangeBilledHours");
        planApprovalEnabled = flag(settings, "planApprovalEnabled");
    }

    public boolean isUserCanChangeBilledHours()
    {
        return userCanChangeBilledHours;
    }

    public boolean isAdminCanChangeBilledHours()
    {
        return adminCanChangeBilledHours;
    }

    public boolean isPlanApprovalEnabled()
    {
        return planApprovalEnabled;
    }

    private static boolean flag(JsonObject settings, String name)
    {
        return settings.has(name) && settings.get(name).getAsBoolean();
    }
}
