package com.pridedor.folio.service.sample.builder;

import com.atlassian.jira.util.json.JSONArray;
import com.atlassian.jira.util.json.JSONObject;

import java.util.List;

public class JiraIssueJsonBuilder extends AbstractJsonBuilder {

    public static final String TIME_TRACKING = "timetracking";
    public static final String SUMMARY = "summary";
    public static final String REPORTER = "reporter";
    public static final String PROJECT = "project";
    public static final String ISSUE_TYPE = "issuetype";
    public static final String DESCRIPTION = "description";
    public static final String LABELS = "labels";

    JSONObject fields = new JSONObject();

    public static JiraIssueJsonBuilder aJsonJiraIssue() throws Exception {
        JiraIssueJsonBuilder builder = new JiraIssueJsonBuilder();
        // These placeholder texts and the 1h estimate are defaults that later setters overwrite.
        builder.fields.put(SUMMARY, "some summary");
        builder.fields.put(DESCRIPTION, "some description");
        // fields must be attached before withOriginalEstimated, because every setter reaches it
        // through getFields, which reads "fields" back from json.
        builder.json.put("fields", builder.fields);
        builder.withOriginalEstimated("1h");
        return builder;
    }

    private JSONObject getFields() throws Exception {
        return (JSONObject) json.get("fields");
    }

    public JiraIssueJsonBuilder forProject(String id) throws Exception {
        getFields().put(PROJECT, getJsonId(id));
        return this;
    }

    public JiraIssueJsonBuilder ofType(String typeId) throws Exception {
        getFields().put(ISSUE_TYPE, getJsonId(typeId));
        return this;
    }

    public JiraIssueJsonBuilder withDescription(String description) throws Exception {
        getFields().put(DESCRIPTION, description);
        return this;
    }

    public JiraIssueJsonBuilder withSummary(String summary) throws Exception {
        getFields().put(SUMMARY, summary);
        return this;
    }

    /**
     * Always writes a labels array, even an empty one.
     */
    public JiraIssueJsonBuilder withLabels(String... labels) throws Exception {
        JSONArray labelList = new JSONArray();
        for (String label : labels) {
            labelList.put(label);
        }
        getFields().put(LABELS, labelList);
        return this;
    }

    /**
     * JiraRest uses this overload. An empty list leaves any existing labels untouched instead of
     * clearing them.
     */
    public JiraIssueJsonBuilder withLabels(List<String> labels) throws Exception {
        if (!labels.isEmpty()) {
            JSONArray labelList = new JSONArray();
            for (String label : labels) {
                labelList.put(label);
            }
            getFields().put(LABELS, labelList);
        }
        return this;
    }

    public JiraIssueJsonBuilder withTimeTracking(String originalEstimate, String remainingEstimate) throws Exception {
        // Replaces the whole timetracking object each call, so estimates set earlier are not
        // merged.
        getFields().put(TIME_TRACKING,
                JiraTimeTrackingJsonBuilder.aJsonTimeTracking()
                        .withOriginalEstimate(originalEstimate)
                        .withRemainingEstimate(remainingEstimate).build());
        return this;
    }

    public JiraIssueJsonBuilder withOriginalEstimated(String originalEstimate) throws Exception {
        // Example: "2h" gives {"originalEstimate":"2h","remainingEstimate":"2h"}.
        return withTimeTracking(originalEstimate, originalEstimate);
    }

}
