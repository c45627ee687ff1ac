/*
 * Builds a worklog body holding the issue id, the time spent and the start time. The factory sets
 * the id, and the setters add the other two keys.
 */
package com.pridedor.folio.service.sample.builder;

import org.joda.time.LocalDate;

public class JiraWorklogJsonBuilder extends AbstractJsonBuilder {

    public static final String ISSUE_ID = "id";
    public static final String TIMESPENT = "timeSpent";
    public static final String LOG_STARTED = "started";

    public static JiraWorklogJsonBuilder aJsonJiraWorklog(String issueId) throws Exception {
        JiraWorklogJsonBuilder builder = new JiraWorklogJsonBuilder();
        builder.json.put(ISSUE_ID, issueId);
        return builder;
    }

    public JiraWorklogJsonBuilder withTimespent(String timespent) throws Exception {
        json.put(TIMESPENT, timespent);
        return this;
    }

    public JiraWorklogJsonBuilder startOn(LocalDate startDate) throws Exception {
        // toDate gives local midnight, so the value looks like 2000-01-01T00:00:00.000+0530 under
        // getJiraDateFormat.
        json.put(LOG_STARTED, getJiraDateFormat().format(startDate.toDate()));
        return this;
    }
}
