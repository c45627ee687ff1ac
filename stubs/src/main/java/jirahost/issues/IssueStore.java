// Part of the Jira host stand-in: the projects, issues, worklogs, change history, custom fields and saved filters of the
// seed data ("issueTypes", "statuses", "resolutions", "priorities", "projects", "customFields", "issues", "worklogs",
// "filters"), in memory. Every change keeps the Lucene issue index current and publishes the IssueEvent Jira would;
// the changing sections are kept in the database in the seed's own shape (SeedData.save), read back at the next start.
package jirahost.issues;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.event.type.EventType;
import com.atlassian.jira.issue.changehistory.ChangeHistory;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.customfields.impl.AbstractSingleFieldType;
import com.atlassian.jira.issue.customfields.impl.DateCFType;
import com.atlassian.jira.issue.customfields.impl.DateTimeCFType;
import com.atlassian.jira.issue.customfields.impl.GenericTextCFType;
import com.atlassian.jira.issue.customfields.impl.NumberCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.history.ChangeItemBean;
import com.atlassian.jira.issue.search.SearchRequest;
import com.atlassian.jira.sharing.SharePermission;
import com.atlassian.jira.sharing.SharePermissionImpl;
import com.atlassian.jira.sharing.SharedEntity;
import com.atlassian.jira.sharing.type.ShareType;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import jirahost.SeedData;

import static jirahost.SeedData.text;

public class IssueStore
{
    /** Used for the constant sections the seed data leaves out. */
    private static final String DEFAULTS = "{"
            + "\"issueTypes\": [{\"id\": \"10001\", \"name\": \"Story\"}, {\"id\": \"10002\", \"name\": \"Task\"},"
            + " {\"id\": \"10003\", \"name\": \"Sub-task\", \"subtask\": true}],"
            + "\"statuses\": [{\"id\": \"1\", \"name\": \"Open\", \"transition\": 3}, {\"id\": \"3\", \"name\": \"In Progress\", \"transition\": 4},"
            + " {\"id\": \"5\", \"name\": \"Resolved\", \"transition\": 5, \"resolved\": true}],"
            + "\"resolutions\": [{\"id\": \"1\", \"name\": \"Done\"}],"
            + "\"priorities\": [{\"id\": \"3\", \"name\": \"Medium\", \"default\": true}]}";

    private final EventPublisher eventPublisher;
    private final UserManager userManager;
    private final CustomFieldValuePersister valuePersister;
    private final GenericConfigManager configManager;
    private final Map<String, HostConstant> issueTypes = new LinkedHashMap<String, HostConstant>();
    private final Map<String, HostConstant> statuses = new LinkedHashMap<String, HostConstant>();
    private final Map<String, HostConstant> resolutions = new LinkedHashMap<String, HostConstant>();
    private final Map<String, HostConstant> priorities = new LinkedHashMap<String, HostConstant>();
    private final Map<Long, ProjectImpl> projects = new LinkedHashMap<Long, ProjectImpl>();
    private final Map<Long, VersionImpl> versions = new LinkedHashMap<Long, VersionImpl>();
    private final Map<Long, ProjectComponent> components = new LinkedHashMap<Long, ProjectComponent>();
    private final Map<Long, IssueImpl> issues = new LinkedHashMap<Long, IssueImpl>();
    private final Map<Long, WorklogImpl> worklogs = new LinkedHashMap<Long, WorklogImpl>();
    private final List<ChangeHistory> changes = new ArrayList<ChangeHistory>();
    private final Map<String, HostCustomField> customFields = new LinkedHashMap<String, HostCustomField>();
    /** Fields of a plug-in's type as stored, with their values by issue id: made when the type is registered. */
    private final Map<String, JsonObject> laterFields = new LinkedHashMap<String, JsonObject>();
    private final Map<String, Map<Long, String>> laterValues = new LinkedHashMap<String, Map<Long, String>>();
    /** The searcher module key of each field that has one, as stored. */
    private final Map<String, String> searcherKeys = new LinkedHashMap<String, String>();
    private final Map<String, CustomFieldType> customFieldTypes = new LinkedHashMap<String, CustomFieldType>();
    private final Map<String, CustomFieldSearcher> searchers = new LinkedHashMap<String, CustomFieldSearcher>();
    private final Map<String, String> searcherTypes = new LinkedHashMap<String, String>();
    private final Map<Long, SearchRequest> filters = new LinkedHashMap<Long, SearchRequest>();
    private final Map<Long, Set<String>> favourites = new LinkedHashMap<Long, Set<String>>();
    private final IssueIndex index = new IssueIndex(this);
    private final JqlEngine jql;
    private long nextChangeId = 10000;

    public IssueStore(EventPublisher eventPublisher, UserManager userManager, CustomFieldValuePersister valuePersister,
            GenericConfigManager configManager)
    {
        this.eventPublisher = eventPublisher;
        this.userManager = userManager;
        this.valuePersister = valuePersister;
        this.configManager = configManager;
        this.jql = new JqlEngine(this, userManager);
        load(SeedData.get());
    }

    public static Timestamp now()
    {
        return new Timestamp(System.currentTimeMillis());
    }

    public JqlEngine jql()
    {
        return jql;
    }

    public IssueIndex index()
    {
        return index;
    }

    public UserManager userManager()
    {
        return userManager;
    }

    // ---------------------------------------------------------------- seed data

    private synchronized void load(JsonObject root)
    {
        JsonObject defaults = JsonParser.parseString(DEFAULTS).getAsJsonObject();
        loadConstants(section(root, defaults, "issueTypes"), issueTypes, "subtask");
        loadConstants(section(root, defaults, "statuses"), statuses, "resolved");
        loadConstants(section(root, defaults, "resolutions"), resolutions, null);
        loadConstants(section(root, defaults, "priorities"), priorities, "default");
        for (JsonElement element : SeedData.array("projects"))
        {
            loadProject(element.getAsJsonObject());
        }
        for (JsonElement element : SeedData.array("customFields"))
        {
            JsonObject field = element.getAsJsonObject();
            String kind = text(field, "type", "text");
            String id = "customfield_" + Long.valueOf(text(field, "id", null).replace("customfield_", ""));
            if (field.has("searcher"))
            {
                searcherKeys.put(id, text(field, "searcher"));
            }
            if (kind.contains(":"))
            {
                // A plug-in's type (plug-in key:module key), registered later: see registerCustomFieldType.
                laterFields.put(id, field);
                laterValues.put(id, new LinkedHashMap<Long, String>());
                continue;
            }
            AbstractSingleFieldType<?> type = "number".equals(kind) ? new NumberCFType(valuePersister, configManager)
                    : "date".equals(kind) ? new DateCFType(valuePersister, configManager)
                    : "datetime".equals(kind) ? new DateTimeCFType(valuePersister, configManager)
                    : new GenericTextCFType(valuePersister, configManager);
            type.setKey("jirahost:" + kind);
            putCustomField(field, type, null);
        }
        for (JsonElement element : SeedData.array("issues"))
        {
            loadIssue(element.getAsJsonObject());
        }
        for (JsonElement element : SeedData.array("worklogs"))
        {
            JsonObject worklog = element.getAsJsonObject();
            IssueImpl issue = issue(text(worklog, "issue", null));
            Long id = worklog.has("id") ? worklog.get("id").getAsLong() : nextKey(worklogs);
            worklogs.put(id, new WorklogImpl(id, issue, text(worklog, "author", null), date(text(worklog, "started", "today")),
                    worklog.get("timeSpentSeconds").getAsLong(), text(worklog, "comment", null)));
        }
        for (JsonElement element : SeedData.array("filters"))
        {
            loadFilter(element.getAsJsonObject());
        }
        for (IssueImpl issue : issues.values())
        {
            index.update(issue);
        }
        JiraTables.fill(this);
        save();
    }

    private HostCustomField putCustomField(JsonObject seed, CustomFieldType type, CustomFieldSearcher searcher)
    {
        HostCustomField field = new HostCustomField(this, Long.valueOf(text(seed, "id", null).replace("customfield_", "")),
                text(seed, "name", null), text(seed, "description", null), type, searcher);
        customFields.put(field.getId(), field);
        return field;
    }

    private static JsonArray section(JsonObject root, JsonObject defaults, String key)
    {
        return (root.has(key) ? root : defaults).getAsJsonArray(key);
    }

    private static void loadConstants(JsonArray array, Map<String, HostConstant> into, String flagName)
    {
        for (JsonElement element : array)
        {
            JsonObject constant = element.getAsJsonObject();
            String id = text(constant, "id", null);
            into.put(id, new HostConstant(id, text(constant, "name", id), text(constant, "iconUrl", null),
                    flagName != null && constant.has(flagName) && constant.get(flagName).getAsBoolean(),
                    constant.has("transition") ? constant.get("transition").getAsInt() : null));
        }
    }

    private void loadProject(JsonObject seed)
    {
        ProjectImpl project = new ProjectImpl(seed.get("id").getAsLong(), text(seed, "key", null), text(seed, "name", null),
                text(seed, "description", null), text(seed, "lead", null), new ArrayList<HostConstant>(issueTypes.values()));
        projects.put(project.getId(), project);
        for (JsonElement element : array(seed, "components"))
        {
            JsonObject component = element.getAsJsonObject();
            Long id = component.has("id") ? component.get("id").getAsLong() : nextKey(components);
            components.put(id, new ProjectComponent(id, project.getId(), text(component, "name", null), text(component, "lead", null)));
        }
        for (JsonElement element : array(seed, "versions"))
        {
            JsonObject version = element.getAsJsonObject();
            Long id = version.has("id") ? version.get("id").getAsLong() : nextKey(versions);
            versions.put(id, new VersionImpl(id, project, text(version, "name", null), text(version, "description", null),
                    date(text(version, "releaseDate", null)), version.has("released") && version.get("released").getAsBoolean(),
                    version.has("archived") && version.get("archived").getAsBoolean()));
        }
    }

    private void loadIssue(JsonObject seed)
    {
        String key = text(seed, "key", null);
        ProjectImpl project = project(text(seed, "project", key.substring(0, key.lastIndexOf('-'))));
        Long id = seed.has("id") ? seed.get("id").getAsLong() : nextKey(issues);
        IssueImpl issue = new IssueImpl(this, id, project, Long.parseLong(key.substring(key.lastIndexOf('-') + 1)));
        issue.type = issueTypes.get(text(seed, "type", issueTypes.keySet().iterator().next()));
        issue.status = statuses.get(text(seed, "status", statuses.keySet().iterator().next()));
        issue.resolution = seed.has("resolution") ? resolutions.get(text(seed, "resolution", null))
                : issue.status.isResolving() ? resolutions.values().iterator().next() : null;
        issue.priority = seed.has("priority") ? priorities.get(text(seed, "priority", null)) : defaultPriority();
        issue.summary = text(seed, "summary", key);
        issue.description = text(seed, "description", null);
        issue.assigneeKey = text(seed, "assignee", null);
        issue.reporterKey = text(seed, "reporter", null);
        for (JsonElement label : array(seed, "labels"))
        {
            issue.labels.add(label.getAsString());
        }
        for (JsonElement component : array(seed, "components"))
        {
            issue.components.add(findComponent(project.getId(), component.getAsString()));
        }
        for (JsonElement version : array(seed, "fixVersions"))
        {
            issue.fixVersions.add(findVersion(project.getId(), version.getAsString()));
        }
        issue.originalEstimate = number(seed, "originalEstimate");
        issue.estimate = seed.has("remainingEstimate") ? number(seed, "remainingEstimate") : issue.originalEstimate;
        issue.timeSpent = number(seed, "timeSpent");
        issue.parentId = seed.has("parent") ? issue(text(seed, "parent", null)).getId() : null;
        issue.created = Values.timestamp(date(text(seed, "created", "-30d")));
        issue.updated = seed.has("updated") ? Values.timestamp(date(text(seed, "updated", null))) : issue.created;
        issue.dueDate = Values.timestamp(date(text(seed, "due", null)));
        issue.resolutionDate = issue.resolution == null ? null : Values.timestamp(date(text(seed, "resolved", "today")));
        issues.put(id, issue);
        if (seed.has("customFields"))
        {
            for (Map.Entry<String, JsonElement> value : seed.getAsJsonObject("customFields").entrySet())
            {
                Map<Long, String> later = laterValues.get(value.getKey());
                if (later != null)
                {
                    later.put(id, value.getValue().getAsString());
                }
                else
                {
                    setCustomFieldValue(issue, customField(value.getKey()), value.getValue().getAsString());
                }
            }
        }
        for (JsonElement element : array(seed, "history"))
        {
            // One change item, or (as stored) a change group's "items"; an explicit null author is none.
            JsonObject change = element.getAsJsonObject();
            Timestamp created = Values.timestamp(date(text(change, "created", null)));
            List<ChangeItemBean> items = new ArrayList<ChangeItemBean>();
            for (JsonElement item : change.has("items") ? change.getAsJsonArray("items") : Collections.<JsonElement>singletonList(change))
            {
                JsonObject fields = item.getAsJsonObject();
                String field = text(fields, "field", null);
                String from = text(fields, "from", null);
                String to = text(fields, "to", null);
                items.add(new ChangeItemBean(field, from, fields.has("fromString") ? text(fields, "fromString") : itemString(field, from),
                        to, fields.has("toString") ? text(fields, "toString") : itemString(field, to), created));
            }
            long changeId = change.has("id") ? change.get("id").getAsLong() : nextChangeId;
            nextChangeId = Math.max(nextChangeId, changeId + 1);
            changes.add(new ChangeHistory(changeId, id, change.has("author") ? text(change, "author") : issue.reporterKey, created, items));
        }
    }

    /** A change item's text of a value as the seed leaves it out: a status's name, else the value. */
    private String itemString(String field, String value)
    {
        return "status".equals(field) && value != null ? statuses.get(value).getName() : value;
    }

    /** The whole number under the key, null when it has none. */
    private static Long number(JsonObject object, String key)
    {
        String text = text(object, key);
        return text == null ? null : Long.valueOf(text);
    }

    private void loadFilter(JsonObject seed)
    {
        SearchRequest filter = new SearchRequest(jql.parse(text(seed, "jql", "")), text(seed, "owner", null), text(seed, "name", null),
                text(seed, "description", null));
        filter.setId(seed.get("id").getAsLong());
        Set<SharePermission> shares = new LinkedHashSet<SharePermission>();
        for (JsonElement element : array(seed, "shares"))
        {
            JsonObject share = element.getAsJsonObject();
            String type = text(share, "type", "global");
            String project = text(share, "project", null);
            ProjectImpl shared = project == null ? null : project(project);
            shares.add(new SharePermissionImpl(new ShareType.Name(type), "group".equals(type) ? text(share, "group", null)
                    : shared == null ? project : String.valueOf(shared.getId()), text(share, "role", null)));
        }
        filter.setPermissions(new SharedEntity.SharePermissions(shares));
        filters.put(filter.getId(), filter);
        Set<String> favouredBy = new HashSet<String>();
        for (JsonElement user : array(seed, "favouriteOf"))
        {
            favouredBy.add(user.getAsString());
        }
        favourites.put(filter.getId(), favouredBy);
    }

    private static JsonArray array(JsonObject object, String key)
    {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static Date date(String text)
    {
        Date date = Values.date(text);
        if (text != null && date == null)
        {
            throw new IllegalArgumentException("Not a date in the seed data: " + text);
        }
        return date;
    }

    private static long nextKey(Map<Long, ?> map)
    {
        // Ids start at 10000 and are the highest key plus one, so deleting the highest id lets it
        // be handed out again. Jira's id sequences never reuse a value.
        long max = 9999;
        for (Long key : map.keySet())
        {
            max = Math.max(max, key);
        }
        return max + 1;
    }

    // ---------------------------------------------------------------- kept in the database

    /**
     * Writes the changing sections back in the shape load reads ("projects", "customFields", "issues", "worklogs",
     * "filters"; dates absolute) and stores the seed data so in the database.
     */
    synchronized void save()
    {
        JsonObject sections = new JsonObject();
        JsonArray projectArray = new JsonArray();
        for (ProjectImpl project : projects.values())
        {
            projectArray.add(projectJson(project));
        }
        sections.add("projects", projectArray);
        Map<Long, JsonObject> fields = new TreeMap<Long, JsonObject>();
        for (HostCustomField field : customFields.values())
        {
            String key = field.getCustomFieldType() == null ? null : field.getCustomFieldType().getKey();
            JsonObject object = new JsonObject();
            object.addProperty("id", field.getId());
            put(object, "name", field.getName());
            put(object, "description", field.getDescription());
            put(object, "type", key != null && key.startsWith("jirahost:") ? key.substring("jirahost:".length()) : key);
            put(object, "searcher", searcherKeys.get(field.getId()));
            fields.put(field.getIdAsLong(), object);
        }
        for (Map.Entry<String, JsonObject> field : laterFields.entrySet())
        {
            fields.put(Long.valueOf(field.getKey().replace("customfield_", "")), field.getValue());
        }
        JsonArray fieldArray = new JsonArray();
        for (JsonObject field : fields.values())
        {
            fieldArray.add(field);
        }
        sections.add("customFields", fieldArray);
        JsonArray issueArray = new JsonArray();
        for (IssueImpl issue : issues.values())
        {
            issueArray.add(issueJson(issue));
        }
        sections.add("issues", issueArray);
        JsonArray worklogArray = new JsonArray();
        for (WorklogImpl worklog : worklogs.values())
        {
            JsonObject object = new JsonObject();
            object.addProperty("id", worklog.getId());
            put(object, "issue", worklog.getIssue().getKey());
            put(object, "author", worklog.getAuthorKey());
            put(object, "started", Values.absolute(worklog.getStartDate()));
            object.addProperty("timeSpentSeconds", worklog.getTimeSpent());
            put(object, "comment", worklog.getComment());
            worklogArray.add(object);
        }
        sections.add("worklogs", worklogArray);
        JsonArray filterArray = new JsonArray();
        for (SearchRequest filter : filters.values())
        {
            filterArray.add(filterJson(filter));
        }
        sections.add("filters", filterArray);
        SeedData.save(sections);
    }

    private JsonObject projectJson(ProjectImpl project)
    {
        JsonObject object = new JsonObject();
        object.addProperty("id", project.getId());
        put(object, "key", project.getKey());
        put(object, "name", project.getName());
        put(object, "lead", project.getLeadUserKey());
        put(object, "description", project.getDescription());
        JsonArray componentArray = new JsonArray();
        for (ProjectComponent component : components.values())
        {
            if (component.getProjectId().equals(project.getId()))
            {
                JsonObject each = new JsonObject();
                each.addProperty("id", component.getId());
                put(each, "name", component.getName());
                put(each, "lead", component.getLead());
                componentArray.add(each);
            }
        }
        object.add("components", componentArray);
        JsonArray versionArray = new JsonArray();
        for (VersionImpl version : versions(project.getId()))
        {
            JsonObject each = new JsonObject();
            each.addProperty("id", version.getId());
            put(each, "name", version.getName());
            put(each, "description", version.getDescription());
            put(each, "releaseDate", Values.absolute(version.getReleaseDate()));
            if (version.isReleased())
            {
                each.addProperty("released", true);
            }
            if (version.isArchived())
            {
                each.addProperty("archived", true);
            }
            versionArray.add(each);
        }
        object.add("versions", versionArray);
        return object;
    }

    private JsonObject issueJson(IssueImpl issue)
    {
        JsonObject object = new JsonObject();
        object.addProperty("id", issue.getId());
        put(object, "key", issue.getKey());
        put(object, "type", issue.type.getId());
        put(object, "status", issue.status.getId());
        if (issue.resolution != null || issue.status.isResolving())
        {
            object.add("resolution", issue.resolution == null ? JsonNull.INSTANCE : new JsonPrimitive(issue.resolution.getId()));
        }
        put(object, "priority", issue.priority == null ? null : issue.priority.getId());
        put(object, "summary", issue.summary);
        put(object, "description", issue.description);
        put(object, "assignee", issue.assigneeKey);
        put(object, "reporter", issue.reporterKey);
        put(object, "parent", issue.parentId == null || !issues.containsKey(issue.parentId) ? null : issues.get(issue.parentId).getKey());
        object.add("labels", SeedData.texts(issue.labels));
        JsonArray componentIds = new JsonArray();
        for (ProjectComponent component : issue.components)
        {
            componentIds.add(component.getId().toString());
        }
        object.add("components", componentIds);
        JsonArray versionIds = new JsonArray();
        for (VersionImpl version : issue.fixVersions)
        {
            versionIds.add(version.getId().toString());
        }
        object.add("fixVersions", versionIds);
        if (issue.originalEstimate != null)
        {
            object.addProperty("originalEstimate", issue.originalEstimate);
        }
        if (issue.estimate != null || issue.originalEstimate != null)
        {
            object.add("remainingEstimate", issue.estimate == null ? JsonNull.INSTANCE : new JsonPrimitive(issue.estimate));
        }
        if (issue.timeSpent != null)
        {
            object.addProperty("timeSpent", issue.timeSpent);
        }
        put(object, "created", Values.absolute(issue.created));
        put(object, "updated", Values.absolute(issue.updated));
        put(object, "due", Values.absolute(issue.dueDate));
        put(object, "resolved", Values.absolute(issue.resolutionDate));
        JsonObject values = new JsonObject();
        for (HostCustomField field : customFields.values())
        {
            // As stored, not as the type shows it (a type may show a sub-task its parent's value).
            List<Object> stored = valuePersister.getValues(field, issue.getId());
            Object value = stored.isEmpty() ? null : stored.get(0);
            put(values, field.getId(), value instanceof Date ? Values.absolute((Date) value) : value == null ? null : value.toString());
        }
        for (Map.Entry<String, Map<Long, String>> later : laterValues.entrySet())
        {
            put(values, later.getKey(), later.getValue().get(issue.getId()));
        }
        object.add("customFields", values);
        JsonArray history = new JsonArray();
        for (ChangeHistory change : changes(issue.getId()))
        {
            JsonObject group = new JsonObject();
            group.addProperty("id", change.getId());
            JsonArray items = new JsonArray();
            for (ChangeItemBean item : change.getChangeItemBeans())
            {
                JsonObject each = change.getChangeItemBeans().size() == 1 ? group : new JsonObject();
                put(each, "field", item.getField());
                put(each, "from", item.getFrom());
                put(each, "to", item.getTo());
                if (!Objects.equals(item.getFromString(), itemString(item.getField(), item.getFrom())))
                {
                    each.addProperty("fromString", item.getFromString());
                }
                if (!Objects.equals(item.getToString(), itemString(item.getField(), item.getTo())))
                {
                    each.addProperty("toString", item.getToString());
                }
                items.add(each);
            }
            if (items.size() != 1)
            {
                group.add("items", items);
            }
            group.addProperty("created", Values.absolute(change.getTimePerformed()));
            group.addProperty("author", change.getAuthorKey());
            history.add(group);
        }
        object.add("history", history);
        return object;
    }

    private JsonObject filterJson(SearchRequest filter)
    {
        JsonObject object = new JsonObject();
        object.addProperty("id", filter.getId());
        put(object, "name", filter.getName());
        put(object, "owner", filter.getOwnerUserName());
        put(object, "jql", filter.getQuery() == null ? null : filter.getQuery().getQueryString());
        put(object, "description", filter.getDescription());
        JsonArray shares = new JsonArray();
        for (SharePermission permission : filter.getPermissions())
        {
            JsonObject share = new JsonObject();
            put(share, "type", permission.getType().get());
            put(share, "group".equals(permission.getType().get()) ? "group" : "project", permission.getParam1());
            put(share, "role", permission.getParam2());
            shares.add(share);
        }
        object.add("shares", shares);
        Set<String> favouredBy = favourites.get(filter.getId());
        object.add("favouriteOf", SeedData.texts(new TreeSet<String>(favouredBy == null ? Collections.<String>emptySet() : favouredBy)));
        return object;
    }

    private static void put(JsonObject object, String key, String value)
    {
        if (value != null)
        {
            object.addProperty(key, value);
        }
    }

    // ---------------------------------------------------------------- reading

    public synchronized List<HostConstant> issueTypes()
    {
        return new ArrayList<HostConstant>(issueTypes.values());
    }

    public synchronized List<HostConstant> statuses()
    {
        return new ArrayList<HostConstant>(statuses.values());
    }

    public synchronized List<HostConstant> resolutions()
    {
        return new ArrayList<HostConstant>(resolutions.values());
    }

    public synchronized List<HostConstant> priorities()
    {
        return new ArrayList<HostConstant>(priorities.values());
    }

    /** The status the workflow action leads to, or null. */
    public synchronized HostConstant statusForTransition(int actionId)
    {
        // Each status names the one action that reaches it, so an action id leads to the same
        // status from any current status. A Jira workflow's actions depend on the issue's step.
        for (HostConstant status : statuses.values())
        {
            if (status.getTransition() != null && status.getTransition() == actionId)
            {
                return status;
            }
        }
        return null;
    }

    public synchronized List<ProjectImpl> projects()
    {
        return new ArrayList<ProjectImpl>(projects.values());
    }

    public synchronized ProjectImpl project(Long id)
    {
        return projects.get(id);
    }

    /** By key (any case), id or name. */
    public synchronized ProjectImpl project(String keyIdOrName)
    {
        for (ProjectImpl project : projects.values())
        {
            if (project.getKey().equalsIgnoreCase(keyIdOrName) || project.getId().toString().equals(keyIdOrName)
                    || project.getName().equalsIgnoreCase(keyIdOrName))
            {
                return project;
            }
        }
        return null;
    }

    public synchronized List<VersionImpl> versions(Long projectId)
    {
        List<VersionImpl> result = new ArrayList<VersionImpl>();
        for (VersionImpl version : versions.values())
        {
            if (version.getProjectId().equals(projectId))
            {
                result.add(version);
            }
        }
        return result;
    }

    public synchronized VersionImpl version(Long id)
    {
        return versions.get(id);
    }

    /** A version of the project by id or name, or null. */
    public synchronized VersionImpl findVersion(Long projectId, String idOrName)
    {
        for (VersionImpl version : versions(projectId))
        {
            if (version.getId().toString().equals(idOrName) || version.getName().equalsIgnoreCase(idOrName))
            {
                return version;
            }
        }
        return null;
    }

    public synchronized List<VersionImpl> versions()
    {
        return new ArrayList<VersionImpl>(versions.values());
    }

    public synchronized ProjectComponent component(Long id)
    {
        return components.get(id);
    }

    public synchronized List<ProjectComponent> components()
    {
        return new ArrayList<ProjectComponent>(components.values());
    }

    /** A component of the project by id or name, or null. */
    public synchronized ProjectComponent findComponent(Long projectId, String idOrName)
    {
        for (ProjectComponent component : components.values())
        {
            if (component.getProjectId().equals(projectId)
                    && (component.getId().toString().equals(idOrName) || component.getName().equalsIgnoreCase(idOrName)))
            {
                return component;
            }
        }
        return null;
    }

    public synchronized List<IssueImpl> issues()
    {
        return new ArrayList<IssueImpl>(issues.values());
    }

    public synchronized IssueImpl issue(Long id)
    {
        return id == null ? null : issues.get(id);
    }

    /** By key (any case) or id. */
    public synchronized IssueImpl issue(String keyOrId)
    {
        for (IssueImpl issue : issues.values())
        {
            if (issue.getKey().equalsIgnoreCase(keyOrId) || issue.getId().toString().equals(keyOrId))
            {
                return issue;
            }
        }
        return null;
    }

    /** The issue's worklogs, oldest start first. */
    public synchronized List<WorklogImpl> worklogs(Long issueId)
    {
        List<WorklogImpl> result = new ArrayList<WorklogImpl>();
        for (WorklogImpl worklog : worklogs.values())
        {
            if (worklog.getIssue().getId().equals(issueId))
            {
                result.add(worklog);
            }
        }
        result.sort((a, b) -> a.getStartDate().compareTo(b.getStartDate()));
        return result;
    }

    /** The issue's change history, oldest first. */
    public synchronized List<ChangeHistory> changes(Long issueId)
    {
        List<ChangeHistory> result = new ArrayList<ChangeHistory>();
        for (ChangeHistory change : changes)
        {
            if (change.getIssueId().equals(issueId))
            {
                result.add(change);
            }
        }
        result.sort((a, b) -> a.getTimePerformed().compareTo(b.getTimePerformed()));
        return result;
    }

    public synchronized List<HostCustomField> customFields()
    {
        return new ArrayList<HostCustomField>(customFields.values());
    }

    /** By id (customfield_10000), number (10000) or name; null when unknown. */
    public synchronized HostCustomField customField(String idOrName)
    {
        if (idOrName == null)
        {
            return null;
        }
        HostCustomField field = customFields.get(idOrName.matches("\\d+") ? "customfield_" + idOrName : idOrName);
        for (HostCustomField candidate : customFields.values())
        {
            field = field == null && candidate.getName().equalsIgnoreCase(idOrName) ? candidate : field;
        }
        return field;
    }

    public synchronized CustomFieldType customFieldType(String key)
    {
        return customFieldTypes.get(key);
    }

    public synchronized CustomFieldSearcher customFieldSearcher(String key)
    {
        return searchers.get(key);
    }

    public synchronized List<CustomFieldSearcher> customFieldSearchers(CustomFieldType type)
    {
        List<CustomFieldSearcher> result = new ArrayList<CustomFieldSearcher>();
        for (Map.Entry<String, String> entry : searcherTypes.entrySet())
        {
            if (type != null && type.getKey() != null && type.getKey().equals(entry.getValue()))
            {
                result.add(searchers.get(entry.getKey()));
            }
        }
        return result;
    }

    public synchronized List<SearchRequest> filters()
    {
        List<SearchRequest> result = new ArrayList<SearchRequest>();
        for (SearchRequest filter : filters.values())
        {
            result.add(new SearchRequest(filter));
        }
        return result;
    }

    /** A copy of the saved filter, or null. */
    public synchronized SearchRequest filter(Long id)
    {
        SearchRequest filter = id == null ? null : filters.get(id);
        return filter == null ? null : new SearchRequest(filter);
    }

    /** A copy of the saved filter with this id or name, or null. */
    public synchronized SearchRequest filter(String idOrName)
    {
        for (SearchRequest filter : filters.values())
        {
            if (filter.getId().toString().equals(idOrName) || filter.getName().equalsIgnoreCase(idOrName))
            {
                return new SearchRequest(filter);
            }
        }
        return null;
    }

    public synchronized boolean isFavourite(Long filterId, String userKey)
    {
        Set<String> users = favourites.get(filterId);
        return users != null && users.contains(userKey);
    }

    // ---------------------------------------------------------------- changes

    public synchronized IssueImpl createIssue(ApplicationUser user, ProjectImpl project, HostConstant type, String summary,
            String description, String assigneeKey, String reporterKey, Long originalEstimate, Long remainingEstimate, Date dueDate,
            Map<HostCustomField, String> customFieldValues)
    {
        // The number is the project's highest plus one, so deleting the newest issue frees its key
        // for reuse. Jira's project counter never goes back.
        long number = 0;
        for (IssueImpl other : issues.values())
        {
            number = other.getProjectId().equals(project.getId()) ? Math.max(number, other.getNumber()) : number;
        }
        IssueImpl issue = new IssueImpl(this, nextKey(issues), project, number + 1);
        issue.type = type;
        issue.status = statuses.values().iterator().next();
        issue.priority = defaultPriority();
        issue.summary = summary;
        issue.description = description;
        issue.assigneeKey = assigneeKey;
        issue.reporterKey = reporterKey != null ? reporterKey : user == null ? null : user.getKey();
        issue.originalEstimate = originalEstimate;
        issue.estimate = remainingEstimate != null ? remainingEstimate : originalEstimate;
        issue.created = now();
        issue.updated = issue.created;
        issue.dueDate = Values.timestamp(dueDate);
        issues.put(issue.getId(), issue);
        for (Map.Entry<HostCustomField, String> value : customFieldValues.entrySet())
        {
            setCustomFieldValue(issue, value.getKey(), value.getValue());
        }
        index.update(issue);
        JiraTables.issue(issue);
        save();
        publish(issue, user, null, EventType.ISSUE_CREATED_ID);
        return issue;
    }

    private HostConstant defaultPriority()
    {
        HostConstant result = null;
        for (HostConstant priority : priorities.values())
        {
            result = result == null || priority.isDefault() && !result.isDefault() ? priority : result;
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private void setCustomFieldValue(IssueImpl issue, HostCustomField field, String text)
    {
        CustomFieldType type = field.getCustomFieldType();
        type.updateValue(field, issue, customFieldValue(type, text));
    }

    /** The type's value of a text: a date type's value as Values.date reads it. */
    private static Object customFieldValue(CustomFieldType type, String text)
    {
        boolean date = type instanceof DateCFType || type instanceof DateTimeCFType;
        return text == null || text.isEmpty() ? null
                : date && Values.date(text) != null ? Values.timestamp(Values.date(text)) : type.getSingularObjectFromString(text);
    }

    /** Moves the issue to the status; a resolving status sets the first resolution and the resolution date. */
    public synchronized void transition(ApplicationUser user, IssueImpl issue, HostConstant status)
    {
        Timestamp now = now();
        List<ChangeItemBean> items = new ArrayList<ChangeItemBean>();
        items.add(new ChangeItemBean("status", issue.status.getId(), issue.status.getName(), status.getId(), status.getName(), now));
        // A resolving status always takes the first resolution, and any other status clears it. In
        // Jira, the transition's screen or post functions set the resolution.
        HostConstant resolution = status.isResolving() && !resolutions.isEmpty() ? resolutions.values().iterator().next() : null;
        if (resolution != issue.resolution)
        {
            items.add(new ChangeItemBean("resolution", issue.resolution == null ? null : issue.resolution.getId(),
                    issue.resolution == null ? null : issue.resolution.getName(), resolution == null ? null : resolution.getId(),
                    resolution == null ? null : resolution.getName(), now));
        }
        issue.status = status;
        issue.resolution = resolution;
        issue.resolutionDate = resolution == null ? null : now;
        recordChange(issue, user == null ? null : user.getKey(), items);
        updated(user, issue, resolution != null ? EventType.ISSUE_RESOLVED_ID : EventType.ISSUE_GENERICEVENT_ID);
    }

    /** Logs work: the time spent grows, the remaining estimate shrinks (not below zero). */
    public synchronized WorklogImpl addWorklog(ApplicationUser user, IssueImpl issue, Date startDate, long seconds, String comment,
            boolean dispatchEvent)
    {
        WorklogImpl worklog = new WorklogImpl(nextKey(worklogs), issue, user.getKey(), startDate, seconds, comment);
        worklogs.put(worklog.getId(), worklog);
        Long oldEstimate = issue.estimate;
        Long oldSpent = issue.timeSpent;
        issue.timeSpent = (oldSpent == null ? 0 : oldSpent) + seconds;
        issue.estimate = oldEstimate == null ? null : Math.max(0, oldEstimate - seconds);
        Timestamp now = now();
        List<ChangeItemBean> items = new ArrayList<ChangeItemBean>();
        items.add(new ChangeItemBean("timespent", str(oldSpent), str(oldSpent), str(issue.timeSpent), str(issue.timeSpent), now));
        if (oldEstimate != null)
        {
            items.add(new ChangeItemBean("timeestimate", str(oldEstimate), str(oldEstimate), str(issue.estimate), str(issue.estimate), now));
        }
        recordChange(issue, user.getKey(), items);
        issue.updated = now;
        index.update(issue);
        JiraTables.issue(issue);
        save();
        if (dispatchEvent)
        {
            publish(issue, user, worklog, EventType.ISSUE_WORKLOGGED_ID);
        }
        return worklog;
    }

    private static String str(Long value)
    {
        return value == null ? null : value.toString();
    }

    /** Adds the label when the issue lacks it; true when added. */
    public synchronized boolean addLabel(ApplicationUser user, IssueImpl issue, String label, boolean dispatchEvent)
    {
        String before = String.join(" ", issue.labels);
        if (!issue.labels.add(label))
        {
            return false;
        }
        recordChange(issue, user == null ? null : user.getKey(),
                Collections.singletonList(new ChangeItemBean("labels", null, before, null, String.join(" ", issue.labels), now())));
        updated(user, issue, dispatchEvent ? EventType.ISSUE_UPDATED_ID : null);
        return true;
    }

    /** Stamps the change date, refreshes the index and publishes the event (when the type id is not null). */
    public synchronized void updated(ApplicationUser user, IssueImpl issue, Long eventTypeId)
    {
        issue.updated = now();
        index.update(issue);
        JiraTables.issue(issue);
        save();
        if (eventTypeId != null)
        {
            publish(issue, user, null, eventTypeId);
        }
    }

    /** Removes the issue with its worklogs and sub-tasks. */
    public synchronized void deleteIssue(ApplicationUser user, IssueImpl issue, boolean dispatchEvent)
    {
        for (IssueImpl subTask : issues())
        {
            if (issue.getId().equals(subTask.getParentId()))
            {
                deleteIssue(user, subTask, dispatchEvent);
            }
        }
        issues.remove(issue.getId());
        worklogs.values().removeIf(worklog -> worklog.getIssue().getId().equals(issue.getId()));
        changes.removeIf(change -> change.getIssueId().equals(issue.getId()));
        index.delete(issue.getId());
        JiraTables.deleted(issue.getId());
        save();
        if (dispatchEvent)
        {
            publish(issue, user, null, EventType.ISSUE_DELETED_ID);
        }
    }

    /** Adds the change to the issue's history; the caller stores it (save) with the rest of its change. */
    public synchronized void recordChange(IssueImpl issue, String authorKey, List<ChangeItemBean> items)
    {
        if (issue != null && !items.isEmpty())
        {
            changes.add(new ChangeHistory(nextChangeId++, issue.getId(), authorKey, items.get(0).getCreated(), items));
            JiraTables.change(changes.get(changes.size() - 1));
        }
    }

    /** The issue's dates as written in Jira's table jiraissue. */
    synchronized void datesWritten(Long issueId, Timestamp created, Timestamp updated)
    {
        IssueImpl issue = issues.get(issueId);
        if (issue != null && !(Objects.equals(created, issue.created) && Objects.equals(updated, issue.updated)))
        {
            issue.created = created;
            issue.updated = updated;
            index.update(issue);
            save();
        }
    }

    /** The change's time (and its items') as written in Jira's table changegroup. */
    synchronized void changeDateWritten(Long changeId, Timestamp created)
    {
        for (int i = 0; i < changes.size(); i++)
        {
            ChangeHistory change = changes.get(i);
            if (change.getId().equals(changeId) && !Objects.equals(created, change.getTimePerformed()))
            {
                List<ChangeItemBean> items = new ArrayList<ChangeItemBean>();
                for (ChangeItemBean item : change.getChangeItemBeans())
                {
                    items.add(new ChangeItemBean(item.getField(), item.getFrom(), item.getFromString(), item.getTo(), item.getToString(), created));
                }
                changes.set(i, new ChangeHistory(changeId, change.getIssueId(), change.getAuthorKey(), created, items));
                save();
            }
        }
    }

    /**
     * Removes the issue's stored value of the field: a value set to nothing is cleared here, not by the field's type.
     * The caller stores it (save).
     */
    public synchronized void removeValue(HostCustomField field, Long issueId)
    {
        valuePersister.updateValues(field, issueId, Collections.emptyList());
    }

    public synchronized void reindex(Long issueId)
    {
        IssueImpl issue = issues.get(issueId);
        if (issue != null)
        {
            index.update(issue);
        }
    }

    private void publish(IssueImpl issue, ApplicationUser user, WorklogImpl worklog, Long eventTypeId)
    {
        eventPublisher.publish(new IssueEvent(issue, user, worklog, eventTypeId));
    }

    public synchronized ProjectImpl createProject(String key, String name, String description, String leadKey)
    {
        ProjectImpl project = new ProjectImpl(nextKey(projects), key, name, description, leadKey, new ArrayList<HostConstant>(issueTypes.values()));
        projects.put(project.getId(), project);
        save();
        return project;
    }

    /** Removes the project with its issues, versions and components. */
    public synchronized void deleteProject(ProjectImpl project)
    {
        for (IssueImpl issue : issues())
        {
            if (issue.getProjectId().equals(project.getId()) && issues.containsKey(issue.getId()))
            {
                deleteIssue(null, issue, false);
            }
        }
        versions.values().removeIf(version -> version.getProjectId().equals(project.getId()));
        components.values().removeIf(component -> component.getProjectId().equals(project.getId()));
        projects.remove(project.getId());
        save();
    }

    public synchronized VersionImpl createVersion(ProjectImpl project, String name, String description, Date releaseDate)
    {
        VersionImpl version = new VersionImpl(nextKey(versions), project, name, description, releaseDate, false, false);
        versions.put(version.getId(), version);
        save();
        return version;
    }

    /** Removes the version, also from the issues' fix versions. */
    public synchronized void deleteVersion(Long versionId)
    {
        VersionImpl version = versions.remove(versionId);
        for (IssueImpl issue : issues.values())
        {
            if (issue.fixVersions.remove(version))
            {
                index.update(issue);
            }
        }
        save();
    }

    public synchronized HostCustomField createCustomField(String name, String description, CustomFieldType type, CustomFieldSearcher searcher)
    {
        long number = 9999;
        for (HostCustomField field : customFields.values())
        {
            number = Math.max(number, field.getIdAsLong());
        }
        for (String id : laterFields.keySet())
        {
            number = Math.max(number, Long.parseLong(id.replace("customfield_", "")));
        }
        HostCustomField field = new HostCustomField(this, number + 1, name, description, type, searcher);
        customFields.put(field.getId(), field);
        for (Map.Entry<String, CustomFieldSearcher> registered : searchers.entrySet())
        {
            if (searcher != null && registered.getValue() == searcher)
            {
                searcherKeys.put(field.getId(), registered.getKey());
            }
        }
        save();
        return field;
    }

    /** Also makes the stored fields of this type (with the searcher of their stored key) and gives back their values. */
    public synchronized void registerCustomFieldType(String key, CustomFieldType type)
    {
        customFieldTypes.put(key, type);
        for (JsonObject stored : new ArrayList<JsonObject>(laterFields.values()))
        {
            if (key.equals(text(stored, "type")))
            {
                HostCustomField field = putCustomField(stored, type, searchers.get(text(stored, "searcher")));
                laterFields.remove(field.getId());
                for (Map.Entry<Long, String> value : laterValues.remove(field.getId()).entrySet())
                {
                    Object object = customFieldValue(type, value.getValue());
                    valuePersister.updateValues(field, value.getKey(),
                            object == null ? Collections.emptyList() : Collections.singletonList(object));
                }
                for (IssueImpl issue : issues.values())
                {
                    index.update(issue);
                }
            }
        }
    }

    public synchronized void registerCustomFieldSearcher(String key, CustomFieldSearcher searcher, String customFieldTypeKey)
    {
        searchers.put(key, searcher);
        searcherTypes.put(key, customFieldTypeKey);
    }

    /** Stores a copy of the filter: a new id when it has none. Returns a copy of what is stored. */
    public synchronized SearchRequest saveFilter(SearchRequest filter)
    {
        SearchRequest stored = new SearchRequest(filter);
        if (stored.getId() == null)
        {
            stored.setId(nextKey(filters));
            favourites.put(stored.getId(), new HashSet<String>());
        }
        filters.put(stored.getId(), stored);
        JiraTables.filter(stored);
        save();
        return new SearchRequest(stored);
    }
}
