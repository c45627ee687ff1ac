// Part of the Jira host stand-in: the seed data (users, groups, projects, issues, teams, ...) that the stand-ins serve.
package jirahost;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The host's seed data: one JSON file, read once. The file named by the system property
 * {@code jirahost.seed}, else {@code /jirahost/seed.json} on the class path. Each stand-in reads its own section.
 */
public final class SeedData
{
    private static JsonObject root;

    private SeedData()
    {
    }

    public static synchronized JsonObject get()
    {
        if (root == null)
        {
            String file = System.getProperty("jirahost.seed");
            try (Reader reader = file != null ? Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)
                    : new InputStreamReader(open("/jirahost/seed.json"), StandardCharsets.UTF_8))
            {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }
            catch (IOException e)
            {
                throw new IllegalStateException("Cannot read the seed data", e);
            }
        }
        return root;
    }

    /** Uses the given seed data instead of the file (a test's own). */
    public static synchronized void use(JsonObject data)
    {
        root = data;
    }

    /** The array under the given top-level key, empty when the seed data has none. */
    public static JsonArray array(String key)
    {
        return array(get(), key);
    }

    /** The array under the key of a seed object, empty when it has none. */
    public static JsonArray array(JsonObject object, String key)
    {
        JsonElement element = object.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    /** The text under the key of a seed object, null when it has none. */
    public static String text(JsonObject object, String key)
    {
        return text(object, key, null);
    }

    /** The text under the key of a seed object, else the given one. */
    public static String text(JsonObject object, String key, String otherwise)
    {
        JsonElement element = object.get(key);
        return element != null && !element.isJsonNull() ? element.getAsString() : otherwise;
    }

    private static InputStream open(String resource) throws IOException
    {
        InputStream in = SeedData.class.getResourceAsStream(resource);
        if (in == null)
        {
            throw new IOException("No " + resource + " on the class path");
        }
        return in;
    }
}
