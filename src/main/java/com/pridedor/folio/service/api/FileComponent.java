/*
 * Holds String content through a getter and setter and reads a collection of input streams for a
 * user, returning a String in a ServiceOutcome.
 */
package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.user.FolioUser;

import java.io.InputStream;
import java.util.Collection;

public interface FileComponent {

    public String getContent();

    public void setContent(String data);

    public ServiceOutcome<String> readFile(FolioUser currentUser, Collection<InputStream> streams);
}
