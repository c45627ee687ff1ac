// Replacement for the platform add-on's TempoJiraAgileService: the sprints of the host's agile boards (seed "agileBoards").
package com.pridedor.platform.api.agile;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import jirahost.SeedData;

public class TempoJiraAgileService
{
    /** The sprint's name, or null when no board has a sprint with this id. */
    public String getSprintName(int sprintId)
    {
        for (JsonElement board : SeedData.array("agileBoards"))
        {
            JsonObject json = board.getAsJsonObject();
            if (json.has("sprints"))
            {
                for (JsonElement sprint : json.getAsJsonArray("sprints"))
                {
                    if (sprint.getAsJsonObject().get("id").getAsInt() == sprintId)
                    {
                        return sprint.getAsJsonObject().get("name").getAsString();
                    }
                }
            }
        }
        return null;
    }
}
