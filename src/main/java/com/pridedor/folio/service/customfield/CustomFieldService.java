/*
 * Declares the operations on a folio's custom fields of one type: reading them as a
 * CustomFieldGroup, and adding, updating, converting, deleting or copying them. Each returns a
 * Jira ServiceOutcome wrapping a CustomFieldGroup. Every operation except getCustomFields carries
 * Active Objects' @Transactional, so each change runs in its own transaction.
 */
package com.pridedor.folio.service.customfield;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;

public interface CustomFieldService {

    ServiceOutcome<CustomFieldGroup> getCustomFields(FolioUser user, Folio folio, CustomFieldType customFieldType);

    @Transactional
    ServiceOutcome<CustomFieldGroup> addCustomField(FolioUser user, Folio folio, CustomFieldEntry customFieldEntry);

    @Transactional
    ServiceOutcome<CustomFieldGroup> updateCustomField(FolioUser user, Folio folio, CustomFieldEntry customFieldEntry);

    @Transactional
    ServiceOutcome<CustomFieldGroup> convertCustomField(FolioUser user, Folio folio, CustomFieldEntry customFieldEntry);

    @Transactional
    ServiceOutcome<CustomFieldGroup> deleteCustomField(FolioUser user, Folio folio, Long customFieldId);

    @Transactional
    ServiceOutcome<CustomFieldGroup> copyCustomFields(FolioUser user, Folio folio, CustomFieldType customFieldType, FolioRequestEntry folioRequestEntry);

}
