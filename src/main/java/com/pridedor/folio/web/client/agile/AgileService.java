/*
 * Declares how to enable the agile integration for a user, read its status, and synchronize a
 * folio with it. The string constants are error message keys, field identifiers for board and
 * working-time settings, and the base path of the GreenHopper REST API.
 */
package com.pridedor.folio.web.client.agile;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;

public interface AgileService {
  
  String ERROR_AGILE_GENERIC = "kt.error.agile.agile.generic";
  
  String ERROR_AGILE_NOT_FOUND = "kt.error.agile.not.found";
  
  String ERROR_AGILE_CONNECTION_TIMEOUT = "kt.error.agile.connection.timeout";
  
  String ERROR_AGILE_INTERNAL = "kt.error.agile.internal";
  
  String ERROR_AGILE_RETRIEVE_FIELD = "kt.error.agile.retrieve.field";
  
  String ERROR_AGILE_CAST_FIELD = "kt.error.agile.casting.field";
  
  String VIEWS_ERROR_FIELD_ID = "Views";
  
  String RAPID_VIEW_FIELD_ID = "RapidViewId";
  
  String SPRINT_SUPPORT_ENABLED_FIELD_ID = "SprintSupportEnabled";
  
  String BOARD_NAME_FIELD_ID = "Name";
  
  String FILTER_ID_FIELD_ID = "FilterId";
  
  String CURRENT_ESTIMATION_STATISTIC_FIELD_ID = "CurrentEstimationStatistic";
  
  String MAPPED_STATUSES_FIELD_ID = "MappedStatuses";
  
  String HOURS_PER_DAY_FIELD_ID = "HoursPerDay";
  
  String WEEK_DAYS_FIELD_ID = "WeekDays";
  
  String NON_WORKING_DAYS_FIELD_ID = "NonWorkingDays";
  
  String GREENHOPPER_REST_URL = "/rest/greenhopper/1.0";
  
  ServiceOutcome<Boolean> enableService(FolioUser currentUser);
  
  AgileEntry getAgileStatus(FolioUser currentUser);
  
  /**
   * The Active Objects Transactional annotation runs the synchronization in one transaction, so
   * its database writes commit or roll back together.
   */
  @Transactional
  ServiceOutcome<Folio> synchronizeFolio(FolioUser user, Folio folio);
  
}
