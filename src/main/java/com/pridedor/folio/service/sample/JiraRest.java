/*
 * Seeds a Jira project with sample issues and worklogs over Jira's REST API version 2.
 * createProjectIssues fetches the project by key, fills the text placeholders of a JSON template,
 * and then walks its "issues" array. For each entry it builds an issue body with
 * JiraIssueJsonBuilder, posts it through the injected RestClient, and posts that issue's worklogs
 * with JiraWorklogJsonBuilder. Issue types, project id and project name are all read from the one
 * project response, and creation stops at the first issue Jira rejects.
 */
package com.pridedor.folio.service.sample;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.jira.util.json.JSONArray;
import com.atlassian.jira.util.json.JSONObject;
import com.google.common.collect.Lists;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.sample.builder.JiraIssueJsonBuilder;
import com.pridedor.folio.service.sample.builder.JiraWorklogJsonBuilder;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.client.RestClient;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JiraRest {

    public static final String JIRA_REST_API = "/rest/api/2";
    public static final String JIRA_PROJECT_PATH = JIRA_REST_API + "/project";
    public static final String JIRA_PATH_TO_ISSUE = JIRA_REST_API + "/issue";
    private static final String WORKLOGS = "worklogs";
    private static final String ISSUES = "issues";

    @Autowired
    private RestClient restClient;

    /**
     * Returns a localized success message with the issue count and project name. On failure it
     * returns the project lookup's errors, the first failing issue's error, or an exception
     * message. Issues created before a failure are not removed.
     */
    public ServiceOutcome<String> createProjectIssues(String key, FolioUser owner, LocalDate startDate, String jsonString) {
        ErrorCollection errors = new SimpleErrorCollection();
        ServiceOutcome prj = restClient.call(JIRA_PROJECT_PATH, new String[] {key}, null, true, false);

        // The project response's returned value is read below as a map holding "name", "id" and
        // "issueTypes".
        if (prj.isValid()) {
            I18n i18n = owner.getI18n();

            try {
                JSONObject jsonObject = new JSONObject(localizeText(jsonString, i18n, getProjectName(prj)));
                JSONArray issues = jsonObject.getJSONArray(ISSUES);
                for (int i = 0; i < issues.length(); i++) {
                    // errors is replaced rather than merged on each pass, so it only holds the
                    // latest issue's outcome.
                    errors = createIssue(startDate, getIssueTypes(prj), issues.getJSONObject(i), getProjectId(prj));
                    if (errors.hasAnyErrors())
                        return ServiceOutcomeImpl.from(errors, null);
                }
                return ServiceOutcomeImpl.ok(i18n.getText("kt.sample.issues.create.successfully", issues.length(), getProjectName(prj)));

            } catch (Exception ex) {
                // An exception with no message still gives a readable error, and every exception
                // here, JSON parse errors included, is reported as SERVER_ERROR.
                errors.addErrorMessage(StringUtils.isEmpty(ex.getMessage()) ?
                        "Rest call failed" :
                        ex.getMessage(),
                        ErrorCollection.Reason.SERVER_ERROR);
                return ServiceOutcomeImpl.from(errors, null);
            }
        } else {
            return ServiceOutcomeImpl.from(prj.getErrorCollection(), null);
        }
    }

    private List<Map<String, Object>> getIssueTypes(ServiceOutcome prj) {
        Map<String, Object> projectValues = (Map<String, Object>) prj.getReturnedValue();
        return (List<Map<String, Object>>) projectValues.get("issueTypes");
    }

    private String getProjectName(ServiceOutcome prj) {
        Map<String, Object> projectValues = (Map<String, Object>) prj.getReturnedValue();
        return (String) projectValues.get("name");
    }

    /**
     * Worklogs need the new issue's id, so they are posted only after the issue exists and only
     * when Jira reported no error; otherwise Jira's text is stored under the key "Issue create
     * failed".
     */
    private ErrorCollection createIssue(LocalDate startDate, List<Map<  String, Object>> issueTypes, JSONObject jsonObject, Long projectId) throws Exception {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        JiraIssueJsonBuilder builder = getJiraIssueBuilder(projectId, getIssueTypesId(issueTypes), jsonObject);
        ServiceOutcome<Object> createdIssue = restClient.postTo(JIRA_PATH_TO_ISSUE, builder);
        String errorMsg = getErrorMessage(createdIssue);
        if (errorMsg == null)  {
            if (jsonObject.has(WORKLOGS)) {
                addWorklogs(startDate, getIssueId(createdIssue), jsonObject.getJSONArray(WORKLOGS));
            }
        } else  {
            errorCollection.addError("Issue create failed", errorMsg);
        }
        return errorCollection;
    }

    private String getIssueId(ServiceOutcome<Object> createdIssue) {
        Map<String, Object> returnedValue = (Map<String, Object>) createdIssue.getReturnedValue();
        return (String) returnedValue.get("id");
    }

    /**
     * Prefers the first field error in the "errors" map, then the first entry of "errorMessages".
     * A null result means neither was present, which createIssue treats as success.
     */
    private String getErrorMessage(ServiceOutcome<Object> createdIssue) {
        Map<String, Object> returnedValue = (Map<String, Object>) createdIssue.getReturnedValue();
        if (returnedValue.get("errors") != null && ((Map) returnedValue.get("errors")).size() > 0) {
            return (String) ((Map) returnedValue.get("errors")).values().iterator().next();
        } else if (returnedValue.get("errorMessages") != null && ((List) returnedValue.get("errorMessages")).size() > 0) {
            return (String) ((List) returnedValue.get("errorMessages")).iterator().next();
        }
        return null;
    }

    private Long getProjectId(ServiceOutcome<Object> project) {
        Map<String, Object> returnedValue = (Map<String, Object>) project.getReturnedValue();
        // The id arrives as a String and is parsed to a Long; forProject turns it back into a
        // string.
        return Long.valueOf((String) returnedValue.get("id"));
    }

    /**
     * For each i from 0 to 10, every "_summary_" + i and "_description_" + i in the template is
     * replaced with the localized text for that index. Description texts get the project name as
     * an argument. The texts are escaped before substitution so the template still parses as JSON.
     */
    private String localizeText(String jsonString, I18n i18n, String projectName) {
        for (int i = 0; i < 11; i++) {
            jsonString = jsonString.replace("_summary_"+i, escapeJson(i18n.getText("kt.sample.issue.summary." + i)))
            .replace("_description_"+i, escapeJson(i18n.getText("kt.sample.issue.desc." + i, projectName)));
        }
        return jsonString;
    }

    private String escapeJson(String text) {
        // quote wraps the text in double quotes and escapes it. For example, say "hi" becomes "say
        // \"hi\"", and stripping the outer quotes leaves say \"hi\", ready to sit inside a string
        // the template already quotes.
        String quoted = JSONObject.quote(text);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Keeps only non-subtask types, in the order the project lists them; a template's integer
     * "issuetype" is an index into this list.
     */
    private List<String> getIssueTypesId(List<Map< String, Object>> issueTypes) {
        List<String> types = Lists.newArrayList();
        for (Map< String, Object> jiraTypes : issueTypes) {
            if (!((Boolean)jiraTypes.get("subtask"))) {
                types.add((String)jiraTypes.get("id"));
            }
        }
        return types;
    }

    private void addWorklogs(LocalDate startDate, String id, JSONArray worklogs) throws Exception {
        for (int j = 0; j < worklogs.length(); j++ ) {
            // A fresh parameter map is built for each worklog post.
            MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
            // adjustEstimate=auto asks Jira to lower the remaining estimate by the time logged.
            queryParams.add("adjustEstimate", "auto");
            // The path segments make the target /rest/api/2/issue/{id}/worklog.
            restClient.postTo(JIRA_PATH_TO_ISSUE, getWorklogBuilder(id, startDate, worklogs.getJSONObject(j)), new String[] {id, "worklog"}, queryParams);
        }
    }

    /**
     * The originalEstimate, summary and description keys are read with get. issuetype and labels
     * go through helpers that tolerate a missing key, and an empty label list adds no labels.
     */
    private JiraIssueJsonBuilder getJiraIssueBuilder(Long projectId, List<String> types,  JSONObject issue) throws Exception {
        return JiraIssueJsonBuilder.aJsonJiraIssue()
                .withOriginalEstimated(((String)issue.get("originalEstimate")))
                .withSummary(((String)issue.get("summary")))
                .withDescription(((String)issue.get("description")))
                .ofType(getFromList(types, JiraIssueJsonBuilder.getIntegerValue(issue, "issuetype")))
                .withLabels(JiraIssueJsonBuilder.getStringArrayValue(issue, "labels"))
                .forProject(projectId.toString());
    }

    private JiraWorklogJsonBuilder getWorklogBuilder(String issueId, LocalDate start,  JSONObject worklog) throws Exception {
        return JiraWorklogJsonBuilder.aJsonJiraWorklog(issueId)
                    .startOn(getDate(start, JiraIssueJsonBuilder.getIntegerValue(worklog, "started")))
                    .withTimespent((JiraIssueJsonBuilder.getStringValue(worklog, "timeSpent")));

    }

    /**
     * "started" is a day offset from the start date, so 3 means startDate.plusDays(3); without it
     * the worklog is dated today.
     */
    private LocalDate getDate(LocalDate start, Integer position) {
        return position  != null ? start.plusDays(position) : TimeUtils.today();
    }

    /**
     * Out-of-range or missing positions fall back to the first entry. With types [A, B], 1 gives B
     * and 5 gives A; an empty list makes get(0) throw.
     */
    private String getFromList(List<String> list, Integer position) {
        return position != null && (position < list.size()) ? list.get(position) : list.get(0);

    }
}
