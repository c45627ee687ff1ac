/*
 * Holds string content through a getter and setter, and reads uploaded multipart file parts for a
 * user into a string outcome.
 */
package com.pridedor.jira.plan.core.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Collection;

public interface PlannerCsvFileComponent {
    String getContent();

    void setContent(final String content);

    ServiceOutcome<String> readFile(TempoUser currentUser, Collection<FilePart> filePart);
}
