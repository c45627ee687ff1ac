// Stand-in for the marketplace's vendor sales REST API (GET vendors/{vendorId}/sales): the seed's "marketplace", served by the host.
package jirahost.outside.marketplace;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import jirahost.SeedData;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Mounted by the launcher at /marketplace/rest/1.0, outside Jira's login: the seed section holds "vendors"
 * (id, name, user, password) and "sales" (vendorId, addOnKey, licenseType and the fields a sale report carries).
 * A vendor's own user (HTTP basic) reads its sales, newest first, filtered and paged.
 */
@Path("/")
@AnonymousAllowed
@Produces(MediaType.APPLICATION_JSON)
public class VendorSalesResource
{
    private static final int MAX_LIMIT = 50;

    @GET
    @Path("vendors/{vendorId}/sales")
    public Response sales(@PathParam("vendorId") String vendorId, @HeaderParam("Authorization") String authorization,
            @QueryParam("licenseTypes") List<String> licenseTypes, @QueryParam("add-on") String addOn,
            @QueryParam("start-date") String startDate, @QueryParam("end-date") String endDate,
            @QueryParam("limit") @DefaultValue("50") int limit, @QueryParam("offset") @DefaultValue("0") int offset)
    {
        JsonElement section = SeedData.get().get("marketplace");
        JsonObject seed = section != null && section.isJsonObject() ? section.getAsJsonObject() : new JsonObject();
        JsonObject vendor = vendor(seed, vendorId);
        if (vendor == null || !authorized(vendor, authorization))
        {
            return error(401, "Authentication failed for vendor " + vendorId + ".")
                    .header("WWW-Authenticate", "Basic realm=\"marketplace\"").build();
        }
        LocalDate from;
        LocalDate to;
        try
        {
            from = startDate == null ? LocalDate.MIN : LocalDate.parse(startDate);
            to = endDate == null ? LocalDate.MAX : LocalDate.parse(endDate);
        }
        catch (DateTimeParseException e)
        {
            return error(400, "Dates are written yyyy-MM-dd: " + e.getParsedString()).build();
        }
        if (limit < 1 || limit > MAX_LIMIT || offset < 0)
        {
            return error(400, "limit is 1 to " + MAX_LIMIT + " and offset not negative.").build();
        }
        Set<String> types = new HashSet<>();
        for (String value : licenseTypes)
        {
            for (String type : value.split(","))
            {
                types.add(type.trim().toLowerCase());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        JsonArray sales = seed.has("sales") ? seed.getAsJsonArray("sales") : new JsonArray();
        for (JsonElement element : sales)
        {
            JsonObject sale = element.getAsJsonObject();
            LocalDate date = LocalDate.parse(text(sale, "date"));
            if (vendorId.equals(text(sale, "vendorId")) && !date.isBefore(from) && !date.isAfter(to)
                    && (addOn == null || addOn.equals(text(sale, "addOnKey")))
                    && (types.isEmpty() || types.contains(text(sale, "licenseType").toLowerCase())))
            {
                JsonObject copy = sale.deepCopy();
                copy.remove("vendorId");
                found.add(copy);
            }
        }
        found.sort(Comparator.comparing((JsonObject sale) -> text(sale, "date"))
                .thenComparing(sale -> text(sale, "invoice")).reversed());
        JsonArray page = new JsonArray();
        for (JsonObject sale : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size())))
        {
            page.add(sale);
        }
        JsonObject json = new JsonObject();
        json.addProperty("numSales", found.size());
        json.add("sales", page);
        return Response.ok(json.toString()).build();
    }

    private static JsonObject vendor(JsonObject seed, String vendorId)
    {
        JsonArray vendors = seed.has("vendors") ? seed.getAsJsonArray("vendors") : new JsonArray();
        for (JsonElement vendor : vendors)
        {
            if (vendorId.equals(text(vendor.getAsJsonObject(), "id")))
            {
                return vendor.getAsJsonObject();
            }
        }
        return null;
    }

    /** HTTP basic credentials naming the vendor's user and password. */
    private static boolean authorized(JsonObject vendor, String authorization)
    {
        if (text(vendor, "user").isEmpty() || authorization == null
                || !authorization.regionMatches(true, 0, "Basic ", 0, 6))
        {
            return false;
        }
        try
        {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()),
                    StandardCharsets.UTF_8);
            return Arrays.asList(text(vendor, "user"), text(vendor, "password")).equals(
                    Arrays.asList(credentials.split(":", 2)));
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }

    private static String text(JsonObject object, String key)
    {
        return SeedData.text(object, key, "");
    }

    private static Response.ResponseBuilder error(int status, String message)
    {
        JsonObject json = new JsonObject();
        json.addProperty("status", status);
        json.addProperty("message", message);
        return Response.status(status).entity(json.toString()).type(MediaType.APPLICATION_JSON);
    }
}
