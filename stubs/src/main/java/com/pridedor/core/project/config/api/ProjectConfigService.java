// Replacement for the core add-on's ProjectConfigService: the project settings of the seed's "projectConfigs".
package com.pridedor.core.project.config.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import jirahost.SeedData;

/** "projectConfigs": [{projectId, color}]. Every project has a config; one not in the seed has no colour. */
public class ProjectConfigService
{
    private final Map<Long, String> colors = new HashMap<>();

    public ProjectConfigService()
    {
        for (JsonElement element : SeedData.array("projectConfigs"))
        {
            JsonObject json = element.getAsJsonObject();
            colors.put(json.get("projectId").getAsLong(), json.has("color") ? json.get("color").getAsString() : null);
        }
    }

    public ProjectConfig getProjectConfig(long projectId)
    {
        final String color = colors.get(projectId);
        return new ProjectConfig()
        {
            @Override
            public String getProjectColor()
            {
                return color;
            }
        };
    }
}
