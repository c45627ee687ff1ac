package com.pridedor.jira.plan.core.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.service.jira.DatabaseInfoForTest;
import com.pridedor.platform.api.user.TempoUser;

/**
 * Fixture constants and cleanup operations for test data; test artefacts are recognised by the
 * "[TEST]" suffix on their names.
 */
public interface TestPlannerService {

  String TEST_PROJECT_TAG = "[TEST]";
  String TEST_PROJECT_KEY = "TEST";
  String ADMIN = "admin";
  String JOHN = "j.smith_test";
  String ERIKA = "erika_test";
  String MICHEL = "m-ichel_test";
  String NADIA = "n_adia_test";
  String RICHARD = "richard_test";
  String NON_JIRA_USER = "non-jira-user_test";
  /**
   * A NUL character is used as the grouping separator.
   */
  char DEFAULT_GROUPING_SEPARATOR = '\0';
  char DEFAULT_DECIMAL_SEPARATOR = '.';
  String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";
  String NOT_ALLOWED_TO_PERFORM_THIS_OPERATION = "Not allowed to perform this operation";

  /** Clean up all test data in this order:
   * <ul>
   * <li>clean the JIRA test project</li>
   * <li>reset the test users and delete their allocations</li>
   * <li>delete the test teams led by the user</li>
   * <li>delete the test holiday and workload schemes</li>
   * </ul>
   *
   * @param user the user for permissions
   */
  void cleanUpTestData(TempoUser user);


  /**
   * Get useful information about the database configuration.
   *
   * @param user The user doing the request
   * @return The information about the database configuration.
   *
   */
  ServiceOutcome<DatabaseInfoForTest> getTestDbInfo(TempoUser user);

}
