package com.pridedor.folio.service.folio;

import com.atlassian.activeobjects.tx.Transactional;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.json.JSONException;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.folio.testservice.rest.TestFolioEntry;
import com.pridedor.folio.service.folio.testservice.rest.TestFolioSetupEntry;
import com.pridedor.folio.service.jira.DatabaseInfoForTest;
import com.pridedor.folio.web.rest.folio.FolioTestResource;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface TestService
{

	public final static String TEST_PROJECT_TAG = "[TEST]";
	public final static String TEST_PROJECT_KEY = "TEST";

	public final static String SYSTEM_TEST_GROUP_JIRA_GROUP = "system-test-group";
	public final static String JIRA_SOFTWARE_USERS = "jira-software-users";
	public final static String JIRA_DEVELOPER_GROUP = "jira-developers";
	public final static String JIRA_USERS_GROUP = "jira-users";
	public final static String JIRA_ADMINISTRATORS_GROUP = "jira-administrators";

	public final static String ADMIN = "admin";
	public final static String JOHN = "j.smith_test";
	public final static String PSWD = "1";
	public final static String ERIKA = "erika_test";
	public final static String MICHEL = "m-ichel_test";
	public final static String NADIA = "n_adia_test";
	public final static String RICHARD = "richard_test";
	public final static String NON_JIRA_USER = "non-jira-user_test";

	public final static char DEFAULT_GROUPING_SEPARATOR = '\u0000';
	public final static char DEFAULT_DECIMAL_SEPARATOR = '.';
	public final static String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";

	@Transactional
	public ServiceOutcome<Boolean> cleanUpTestData(FolioUser user);

	public ServiceOutcome<DatabaseInfoForTest> getTestDbInfo(FolioUser user);

	public ServiceOutcome<Integer> createWorkloadScheme(FolioUser user, String defaultDec, Map<Integer, Double> employementStatus);

	public ServiceOutcome<List<Long>> getAllJiraFilters(FolioUser user, String idAsString);

	public ServiceOutcomeImpl<TestFolioSetupEntry> setUpTestFoliosData(FolioUser user, String folioJsonData) throws JSONException, IOException;

	public ServiceOutcomeImpl<TestFolioSetupEntry> setUpTestIssuesData(FolioUser user, String folioJsonData) throws JSONException;

	public ServiceOutcomeImpl<TestFolioEntry> getFolio(FolioUser user, Long folioId);

	public ServiceOutcome<Boolean> setIssueTransition(FolioUser user, FolioTestResource.IssueTransitionRequest transitionRequest);

	public ServiceOutcome<Boolean> setBaseLineCreationDate(FolioUser user, String folioName, Long creationDate);

	public ServiceOutcome<Boolean> deletePlanItem(FolioUser user, Integer planItemId, String planItemType);

	public ServiceOutcome<Boolean> addGlobalPermission(FolioUser user, String userkey, String permission);
}
