// Part of the Jira host stand-in: the FieldManager: the system fields and the custom fields of the IssueStore.
package jirahost.issues;

import com.atlassian.jira.issue.fields.Field;
import com.atlassian.jira.issue.fields.FieldManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class HostFieldManager implements FieldManager
{
    private final IssueStore store;
    private final Map<String, Field> systemFields = new LinkedHashMap<String, Field>();

    public HostFieldManager(IssueStore store)
    {
        this.store = store;
        // Only these fourteen system fields exist here, so ids that Jira's field manager knows,
        // such as description or priority, give null.
        String[][] fields = {{"project", "Project"}, {"issuetype", "Issue Type"}, {"status", "Status"}, {"summary", "Summary"},
                {"assignee", "Assignee"}, {"reporter", "Reporter"}, {"labels", "Labels"}, {"components", "Component/s"},
                {"fixVersions", "Fix Version/s"}, {"duedate", "Due Date"}, {"timeoriginalestimate", "Original Estimate"},
                {"timeestimate", "Remaining Estimate"}, {"timespent", "Time Spent"}, {"resolution", "Resolution"}};
        for (String[] field : fields)
        {
            systemFields.put(field[0], new HostField(field[0], field[1]));
        }
    }

    @Override
    public Field getField(String id)
    {
        Field field = systemFields.get(id);
        return field != null ? field : id != null && id.startsWith("customfield_") ? store.customField(id) : null;
    }
}
