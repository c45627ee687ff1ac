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
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import jirahost.ao.HostDataSource;

import org.apache.log4j.Logger;

/**
 * The host's seed data: one JSON file, read once. The file named by the system property
 * {@code jirahost.seed}, else {@code /jirahost/seed.json} on the class path. Each stand-in reads its own section.
 * Jira's side as it changes is kept in the database (table JIRAHOST_STATE, in the seed's own shape): the stand-ins
 * save their sections after each change, and a later start on the same database reads it from there (restore).
 */
public final class SeedData
{
    private static final Logger log = Logger.getLogger(SeedData.class);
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

    /** At start: the seed data as stored in the database by an earlier start, when there is one; else the seed stays. */
    public static synchronized void restore(HostDataSource dataSource) throws SQLException
    {
        HostDataSource.update(dataSource, "CREATE TABLE IF NOT EXISTS JIRAHOST_STATE (ID INT PRIMARY KEY, DATA CLOB NOT NULL)");
        try (Connection connection = dataSource.getConnection();
             ResultSet rows = connection.createStatement().executeQuery("SELECT DATA FROM JIRAHOST_STATE WHERE ID = 1"))
        {
            if (rows.next())
            {
                root = JsonParser.parseString(rows.getString(1)).getAsJsonObject();
                log.info("Jira's side read from the database, as an earlier start left it");
            }
        }
    }

    /**
     * Replaces the given top-level sections with a stand-in's state as it is now and stores the whole seed data in
     * the database, on a connection of its own (as Jira writes its own tables, apart from the plug-in's transaction).
     */
    public static synchronized void save(JsonObject sections)
    {
        for (Map.Entry<String, JsonElement> section : sections.entrySet())
        {
            get().add(section.getKey(), section.getValue());
        }
        try (Connection connection = HostDataSource.get().ownConnection();
             PreparedStatement statement = connection.prepareStatement("MERGE INTO JIRAHOST_STATE (ID, DATA) KEY (ID) VALUES (1, ?)"))
        {
            statement.setString(1, root.toString());
            statement.executeUpdate();
        }
        catch (SQLException e)
        {
            log.error("Jira's side not stored", e);
        }
    }

    /** The texts as a seed array, in their order. */
    public static JsonArray texts(Iterable<String> texts)
    {
        JsonArray array = new JsonArray();
        for (String text : texts)
        {
            array.add(text);
        }
        return array;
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
