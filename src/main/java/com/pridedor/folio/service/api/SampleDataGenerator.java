/*
 * Creates a sample folio in one transaction for a project key, user key and currency, and returns
 * a folio list entry.
 */
package com.pridedor.folio.service.api;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.FolioListEntry;

public interface SampleDataGenerator {

    /**
     * Message keys for the sample folio's name and description.
     */
    String SAMPLE_FOLIO_NAME = "kt.folio.create.sample.name";
    String SAMPLE_FOLIO_DESC = "kt.folio.create.sample.desc";

    @Transactional
    ServiceOutcome<FolioListEntry> createSample(FolioUser user, String projectKey, String userKey, String currency);
}
