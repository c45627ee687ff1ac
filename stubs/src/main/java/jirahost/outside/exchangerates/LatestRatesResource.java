// Stand-in for the Open Exchange Rates web service (GET api/latest.json): the seed's "exchangeRates", served by the host.
package jirahost.outside.exchangerates;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import jirahost.SeedData;

import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Mounted by the launcher at /openexchangerates/api, outside Jira's login. The seed section holds the registered
 * "appIds", the "base" currency and the "rates" of one base unit; {@code base} re-bases them by cross rates.
 */
@Path("/")
@AnonymousAllowed
@Produces(MediaType.APPLICATION_JSON)
public class LatestRatesResource
{
    @GET
    @Path("latest.json")
    public Response latest(@QueryParam("app_id") String appId, @QueryParam("base") String base)
    {
        JsonElement section = SeedData.get().get("exchangeRates");
        JsonObject seed = section != null && section.isJsonObject() ? section.getAsJsonObject() : new JsonObject();
        if (appId == null || appId.isEmpty())
        {
            return error(401, "missing_app_id", "No App ID provided.");
        }
        JsonArray appIds = seed.has("appIds") ? seed.getAsJsonArray("appIds") : new JsonArray();
        if (!appIds.contains(new JsonPrimitive(appId)))
        {
            return error(401, "invalid_app_id", "Invalid App ID provided.");
        }
        String seedBase = seed.has("base") ? seed.get("base").getAsString() : "USD";
        JsonObject seedRates = seed.has("rates") ? seed.getAsJsonObject("rates") : new JsonObject();
        String target = base == null || base.isEmpty() ? seedBase : base.toUpperCase();
        double baseRate = target.equals(seedBase) ? 1.0 : seedRates.has(target) ? seedRates.get(target).getAsDouble() : 0;
        if (baseRate <= 0)
        {
            return error(400, "invalid_base", "Base currency " + target + " is not supported.");
        }
        JsonObject rates = new JsonObject();
        rates.addProperty(seedBase, 1.0 / baseRate);
        for (Map.Entry<String, JsonElement> rate : seedRates.entrySet())
        {
            rates.addProperty(rate.getKey(), rate.getValue().getAsDouble() / baseRate);
        }
        rates.addProperty(target, 1.0);
        JsonObject json = new JsonObject();
        json.addProperty("disclaimer", "Local stand-in of the exchange-rate service: rates from the host's seed data.");
        // Gives the start of the current hour in seconds, whenever the seed rates were set,
        // whereas the real service's timestamp marks when the rates it publishes were collected.
        json.addProperty("timestamp", System.currentTimeMillis() / 3600000L * 3600L);
        json.addProperty("base", target);
        json.add("rates", rates);
        return Response.ok(json.toString()).build();
    }

    private static Response error(int status, String message, String description)
    {
        JsonObject json = new JsonObject();
        json.addProperty("error", true);
        json.addProperty("status", status);
        json.addProperty("message", message);
        json.addProperty("description", description);
        return Response.status(status).entity(json.toString()).type(MediaType.APPLICATION_JSON).build();
    }
}
