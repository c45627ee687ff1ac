// Stand-in for Jira Agile's (GreenHopper's) REST resources at /rest/greenhopper/1.0: the boards of the seed data
// ("agileBoards") and their configuration.
package jirahost.rest.agile;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import jirahost.SeedData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/")
@Produces(MediaType.APPLICATION_JSON)
public class AgileBoardResource
{
    private static final String[] WEEK_DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    /** The boards whose name contains the query (all for an empty one). */
    @GET
    @Path("rapidviews/list")
    public Map<String, Object> listBoards(@QueryParam("query") String query)
    {
        List<Map<String, Object>> views = new ArrayList<Map<String, Object>>();
        for (JsonElement element : SeedData.array("agileBoards"))
        {
            JsonObject board = element.getAsJsonObject();
            String name = board.get("name").getAsString();
            if (query == null || name.toLowerCase().contains(query.toLowerCase()))
            {
                Map<String, Object> view = new LinkedHashMap<String, Object>();
                view.put("id", board.get("id").getAsLong());
                view.put("name", name);
                view.put("sprintSupportEnabled", board.get("sprintSupportEnabled").getAsBoolean());
                view.put("filter", idMap(board.get("filterId").getAsLong()));
                views.add(view);
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("views", views);
        return result;
    }

    /** The configuration of a board: filter, estimation, columns, working days; 404 for an unknown board. */
    @GET
    @Path("rapidviewconfig/editmodel")
    public Map<String, Object> boardConfiguration(@QueryParam("rapidViewId") Long rapidViewId)
    {
        JsonObject board = findBoard(rapidViewId);
        Map<String, Object> config = new LinkedHashMap<String, Object>();
        config.put("id", board.get("id").getAsLong());
        config.put("name", board.get("name").getAsString());
        config.put("filterConfig", idMap(board.get("filterId").getAsLong()));

        JsonObject estimation = board.getAsJsonObject("estimation");
        Map<String, Object> statistic = new LinkedHashMap<String, Object>();
        statistic.put("typeId", estimation.get("typeId").getAsString());
        if (estimation.has("fieldId"))
        {
            statistic.put("fieldId", estimation.get("fieldId").getAsString());
        }
        config.put("estimationStatisticConfig", single("currentEstimationStatistic", statistic));

        List<Map<String, Object>> columns = new ArrayList<Map<String, Object>>();
        for (JsonElement columnElement : board.getAsJsonArray("columns"))
        {
            JsonObject column = columnElement.getAsJsonObject();
            List<Map<String, Object>> statuses = new ArrayList<Map<String, Object>>();
            for (JsonElement status : column.getAsJsonArray("statuses"))
            {
                statuses.add(single("id", status.getAsString()));
            }
            Map<String, Object> mapped = new LinkedHashMap<String, Object>();
            mapped.put("name", column.get("name").getAsString());
            mapped.put("mappedStatuses", statuses);
            columns.add(mapped);
        }
        config.put("rapidListConfig", single("mappedColumns", columns));

        config.put("globalConfig", single("timeTrackingConfig", single("hoursPerDay", board.get("hoursPerDay").getAsDouble())));

        Map<String, Object> weekDays = new LinkedHashMap<String, Object>();
        JsonArray workingDays = board.getAsJsonArray("weekDays");
        for (String day : WEEK_DAYS)
        {
            weekDays.put(day, workingDays.contains(new JsonPrimitive(day)));
        }
        List<Map<String, Object>> nonWorkingDays = new ArrayList<Map<String, Object>>();
        for (JsonElement day : board.getAsJsonArray("nonWorkingDays"))
        {
            nonWorkingDays.add(single("iso8601Date", day.getAsString()));
        }
        Map<String, Object> workingDaysConfig = single("weekDays", weekDays);
        workingDaysConfig.put("nonWorkingDays", nonWorkingDays);
        config.put("workingDaysConfig", workingDaysConfig);
        return config;
    }

    private static JsonObject findBoard(Long rapidViewId)
    {
        for (JsonElement element : SeedData.array("agileBoards"))
        {
            if (rapidViewId != null && element.getAsJsonObject().get("id").getAsLong() == rapidViewId)
            {
                return element.getAsJsonObject();
            }
        }
        throw new WebApplicationException(Response.status(Response.Status.NOT_FOUND)
                .entity(single("errorMessages", new String[] {"No board with id " + rapidViewId})).build());
    }

    private static Map<String, Object> idMap(long id)
    {
        return single("id", id);
    }

    private static Map<String, Object> single(String key, Object value)
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(key, value);
        return map;
    }
}
