/*
 * Builds Jira issue REST entries, either from a live Jira Issue or from stored IssueDetails, and
 * looks up an issue list for a user by a name string.
 */
package com.pridedor.folio.service.api;

import com.atlassian.jira.issue.Issue;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.jira.IssueEntry;
import com.pridedor.folio.web.rest.jira.IssueListEntry;

public interface IssueFactory {
    IssueListEntry getIssueList(FolioUser folioUser, String name);

    IssueEntry buildIssueEntry(Issue issue);

    IssueEntry buildIssueEntry(IssueDetails details);
}
