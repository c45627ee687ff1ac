/*
 * Builds and removes integration test data for the folio feature, and exposes a few test-only
 * database and Jira helpers. Setup takes a JSON payload of global rates, folios (with
 * configuration, custom fields, positions and expenses), portfolios, exchange rates and issues,
 * and turns each part into calls on the domain services; what is created is collected into a
 * TestFolioSetupEntry. Inside the payload, array elements are themselves JSON strings, so each one
 * is parsed again with new JSONObject. Cleanup finds test entities by name markers such as
 * "[TEST]", "_TEST", "_TEST_" or a trailing "TEST", deletes them, and resets test users,
 * permissions, rates and the default folio. Every public method first checks that the caller is a
 * Jira administrator, and many collaborators used here, such as jiraTestService, workloadService
 * and folioDao, come from AbstractTestServiceImpl.
 */
package com.pridedor.folio.p2.service.testservice;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.permission.GlobalPermissionType;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.json.JSONArray;
import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;
import com.atlassian.logging.log4j.StackTraceInfo;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.api.CategoryService;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.rates.api.RateTable;
import com.pridedor.core.expense.api.ExpenseCategory;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.currency.api.Currency;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioFormat;
import com.pridedor.folio.model.FolioFormatDao;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.exchangerate.ExchangeRate;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.ExchangeRateService;
import com.pridedor.folio.service.api.FolioEditService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.RateService;
import com.pridedor.folio.service.api.RateTableService;
import com.pridedor.folio.service.customfield.CustomFieldService;
import com.pridedor.folio.service.folio.EarnedValueResolverProvider;
import com.pridedor.folio.service.folio.FolioFactory;
import com.pridedor.folio.service.folio.TestService;
import com.pridedor.folio.service.folio.testservice.AbstractTestServiceImpl;
import com.pridedor.folio.service.folio.testservice.TestDatabasePassThrough;
import com.pridedor.folio.service.folio.testservice.rest.TestFolioEntry;
import com.pridedor.folio.service.folio.testservice.rest.TestFolioFactory;
import com.pridedor.folio.service.folio.testservice.rest.TestFolioSetupEntry;
import com.pridedor.folio.service.folio.testservice.rest.TestGlobalRate;
import com.pridedor.folio.service.folio.testservice.rest.TestIssueEntry;
import com.pridedor.folio.service.folio.testservice.rest.TestXRatesEntry;
import com.pridedor.folio.service.jira.DatabaseInfoForTest;
import com.pridedor.folio.service.portfolio.ByPartialName;
import com.pridedor.folio.service.team.TempoTeamRoleService;
import com.pridedor.folio.web.client.agile.AgileService;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.api.model.CustomFieldsValues;
import com.pridedor.folio.web.rest.api.model.expense.Expense;
import com.pridedor.folio.web.rest.api.model.position.ActualPosition;
import com.pridedor.folio.web.rest.api.model.position.Position;
import com.pridedor.folio.web.rest.api.service.ApiExpenseService;
import com.pridedor.folio.web.rest.api.service.ApiFolioService;
import com.pridedor.folio.web.rest.api.service.ApiPositionService;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.FolioConfigUserEntry;
import com.pridedor.folio.web.rest.folio.FolioEntry;
import com.pridedor.folio.web.rest.folio.FolioListModel;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.FolioTestResource;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.FolioAdminsEntry;
import com.pridedor.folio.web.rest.folio.config.FolioOvertimeRulesEntry;
import com.pridedor.folio.web.rest.folio.config.FolioPermissionsEntry;
import com.pridedor.folio.web.rest.folio.config.OTRuleEditEntry;
import com.pridedor.folio.web.rest.folio.config.ScopeEntry;
import com.pridedor.folio.web.rest.folio.config.StatusEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioRequestEntry;
import com.pridedor.folio.web.rest.tempo.WorkingDaysEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadDayEntry;
import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.approvals.PlanApprovalService;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.Team;
import com.pridedor.team.api.role.TeamRole;
import com.pridedor.team.api.role.TeamRoleService;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.atlassian.jira.bc.ServiceOutcomeImpl.error;
import static com.atlassian.jira.bc.ServiceOutcomeImpl.ok;
import static com.google.common.collect.Lists.newArrayList;
import static com.google.common.collect.Maps.newHashMap;
import static com.pridedor.folio.util.calendaring.TimeUtils.today;
import static java.lang.Boolean.TRUE;
import static org.apache.commons.lang3.StringUtils.leftPad;

/**
 * Service used for setting up and tearing down integration test data.
 * @see com.pridedor.folio.web.rest.folio.FolioTestResource
 */
@Service
public class TestFolioServiceImpl extends AbstractTestServiceImpl implements TestService {
    @Autowired PortfolioService portfolioService;
    @Autowired FolioUserService folioUserService;
    @Autowired UserRepository userRepository;
    @Autowired RateTableService rateTableService;
    @Autowired private AgileService agileService;
    @Autowired private GlobalPermissionManager globalPermissionManager;
    @Autowired private EarnedValueResolverProvider earnedValueResolverProvider;
    @Autowired protected CategoryService categoryService;
    @Autowired TempoTeamRoleService tempoTeamRoleService;
    @Autowired TeamRoleService teamRoleService;
    @Autowired private TestFolioFactory testFolioFactory;
    @Autowired private FolioFactory folioFactory;
    @Autowired private FolioEditService folioEditService;
    /**
     * Handles cost rates that are linked to users, roles or the "DEFAULT" link. The
     * tempoRateService field below is a different service, from the accounts rates API, and is
     * used for rate tables.
     */
    @Autowired private RateService rateService;
    @Autowired private com.pridedor.accounts.rates.api.RateService tempoRateService;
    @Autowired private FolioService folioService;
    @Autowired private ApiFolioService apiFolioService;
    @Autowired private CustomFieldService customFieldService;
    @Autowired private ApiPositionService apiPositionService;
    @Autowired private ApiExpenseService apiExpenseService;
    /**
     * Used only by setExportFormat to save the reset export format of the default folio.
     */
    @Autowired private FolioFormatDao folioFormatDao;
    @Autowired private PortfolioDao portfolioDao;
    @Autowired private GlobalConfigurationService globalConfigurationService;
    @Autowired private ExchangeRateService exchangeRateService;
    /**
     * Together with planApprovalService, this removes the test users' allocations in
     * resetTestUsers. Each approval is deleted before its allocation.
     */
    @Autowired private AOAllocationService aoAllocationService;
    @Autowired private PlanApprovalService planApprovalService;
    /**
     * Used only by deleteTestCurrencies.
     */
    @Autowired private CurrencyAOService currencyAOService;

    @Override
    public ServiceOutcome<Boolean> cleanUpTestData(FolioUser user) {
        try {
            if (isJIRAAdmin(user)) {
                cleanAll(user.sudo());
            }
        } catch (Exception e) {
            return error(StackTraceInfo.asString(e), ErrorCollection.Reason.SERVER_ERROR);
        }
        return ok(TRUE);
    }

    @Override
    public ServiceOutcomeImpl<TestFolioSetupEntry> setUpTestFoliosData(final FolioUser user, String entry) {
        if (!isJIRAAdmin(user)) {
            return error("Not allowed to perform this operation", null);
        }
        TestFolioSetupEntry setupEntry = new TestFolioSetupEntry();
        try {
            // Clears the rate table caches before any rates or folios are created, so setup does
            // not work from cached rate data.
            rateTableService.resetCaches();
            final JSONObject json = new JSONObject(entry);
            if (!json.isNull("globalRates")) {
                setupEntry.addGlobalRates(createGlobalRates(user, json));
            }
            if (!json.isNull("folios")) {
                setupEntry.addAllFolios(createFolios(user, json));
            }
            if (!json.isNull("portfolios")) {
                setupEntry.addAllPortfolios(createPortfolio(user, json));
            }
            if (!json.isNull("xrates")) {
                setupEntry.addAllXRates(createXRates(user, json));
            }
            if (!json.isNull("issues")) {
                createIssues(user, json, setupEntry);
            }
            return ok(setupEntry);
        } catch (Exception e) {
            return error(e.getMessage(), null);
        }
    }

    @Override
    public ServiceOutcomeImpl<TestFolioSetupEntry> setUpTestIssuesData(final FolioUser user, String entry) {
        if (!isJIRAAdmin(user)) {
            return error("Not allowed to perform this operation", null);
        }
        try {
            TestFolioSetupEntry setupEntry = new TestFolioSetupEntry();
            createIssues(user, new JSONObject(entry), setupEntry);
            return ok(setupEntry);
        } catch (Exception e) {
            return error(e.getMessage(), null);
        }
    }

    @Override
    public ServiceOutcomeImpl<TestFolioEntry> getFolio(final FolioUser user, final Long folioId) {
        if (!isJIRAAdmin(user)) {
            return error("Not allowed to perform this operation", null);
        }

        return ok(getFolioEntry(user, folioId, newArrayList(), newArrayList()));
    }

    @Override
    public ServiceOutcome<DatabaseInfoForTest> getTestDbInfo(final FolioUser user) {
        if (!isJIRAAdmin(user)) {
            return error("Not allowed to perform this operation", null);
        }

        return ok(jiraTestService.getJiraDbInfo());
    }

    @Override
    public ServiceOutcome<Integer> createWorkloadScheme(final FolioUser user, final String schemaName, final Map<Integer, Double> workload){
        if (!isJIRAAdmin(user)) {
            return error("Not allowed to perform this operation", null);
        }
        try {
            WorkloadScheme.Builder workloadSchemeBuilder = new WorkloadScheme.Builder().withName(schemaName);
            workload.forEach((dayOfWeek, dayWorkload) -> {workloadSchemeBuilder.addDay(new WorkloadScheme.WorkloadSchemeDay(dayOfWeek, Math.round(dayWorkload * 3600)));});
            WorkloadScheme scheme = workloadService.createScheme(workloadSchemeBuilder.build());
            return ok(scheme.getId());
        } catch (SQLException e) {
            return error(e.getMessage(), null);
        }
    }

    @Override
    public ServiceOutcome<List<Long>> getAllJiraFilters(final FolioUser user, final String projectKey){
        if (!isJIRAAdmin(user)) {
            return error("Not allowed to perform this operation", null);
        }
        return ok(new TestDatabasePassThrough().getAllTestSavedFilterIds(projectKey));
    }

    @Override
    public ServiceOutcome<Boolean> setIssueTransition(final FolioUser user, final FolioTestResource.IssueTransitionRequest request){
        if (!isJIRAAdmin(user)) {
            return error("Not allowed to perform this operation", null);
        }
        if (jiraTestService.setIssueTransition(user.getTempoUser(), request.issueId, request.transitionId, request.transitionDate)) {
            return ok(TRUE);
        } else {
            return error(String.format("fail to set transition %s for issue %s Id on %s", request.transitionId, request.issueId, request.transitionDate), null);
        }
    }

    @Override
    public ServiceOutcome<Boolean> setBaseLineCreationDate(final FolioUser jiraUser, final String creationDate, final Long baselineId){
        if (!isJIRAAdmin(jiraUser)) {
            return error("Not allowed to perform this operation", null);
        }
        try {
            new TestDatabasePassThrough().setBaseLineCreationDate(creationDate, baselineId);
        } catch (SQLException e) {
            return error(String.format("fail to set date %s for baseline Id %s", creationDate, baselineId), null);
        }
        return ok(TRUE);
    }

    @Override
    public ServiceOutcome<Boolean> deletePlanItem(final FolioUser user, final Integer teamId, final String userToDeletePlanFor){
        if (!isJIRAAdmin(user)) {
            return error("Not allowed to perform this operation", null);
        }
        try {
            new TestDatabasePassThrough().deleteAllTeamPlanItem(teamId, userToDeletePlanFor);
        } catch (SQLException e) {
            return error(String.format("fail to delete planItem for member %s in team Id %s", userToDeletePlanFor, teamId), null);
        }
        return ok(TRUE);
    }

    @Override
    public ServiceOutcome<Boolean> addGlobalPermission(final FolioUser jiraUser, final String permission, final String group) {
        if (!isJIRAAdmin(jiraUser)) {
            return error("Not allowed to perform this operation", null);
        }
        Collection<GlobalPermissionType> globalPermissions = globalPermissionManager.getAllGlobalPermissions();
        Map<String, GlobalPermissionType> permissionTypes = newHashMap();
        for (GlobalPermissionType type : globalPermissions) {
            permissionTypes.put(type.getGlobalPermissionKey().getKey(), type);
        }
        GlobalPermissionType type = permissionTypes.get(permission);
        globalPermissionManager.addPermission(type, group);
        return ok(TRUE);
    }

    @Override
    protected Long getIdByName(JSONObject planItem) throws JSONException {
        FolioListModel folioList = folioService
                .getFolioList(getFolioUser(), new ByPartialName(planItem.getString("folioName")), 1)
                .getReturnedValue();
        return folioList.folios.get(0).id;
    }

    private TestFolioEntry getFolioEntry(FolioUser user, Long folioId, List<Position> positions, List<Expense> expenses) {
        // The accounting, folio and working-days entries are built from the folio as stored. The
        // scope entry is built from the folio returned by agile synchronization, together with
        // that folio's earned-value resolver, so the scope reflects the synchronized state.
        Folio folio = folioService.getFolio(user, folioId).getReturnedValue();
        FolioAccountingEntry folioAccountingEntry = folioFactory.buildAccountingEntry(user, folio);
        FolioEntry folioEntry = folioFactory.buildFolioEntry(user, folio);
        WorkingDaysEntry workingDaysEntry = folioFactory.buildFolioWorkingDaysEntry(user, folio);
        ServiceOutcome<Folio> synchronizedFolio = agileService.synchronizeFolio(user, folio);
        ScopeEntry scopeEntry = folioFactory.buildScopeEntry(user, synchronizedFolio.get(), earnedValueResolverProvider.getEarnedValueResolver(user, synchronizedFolio.get()));
        return testFolioFactory.buildFolioEntry(user, folioEntry, folioAccountingEntry, workingDaysEntry, scopeEntry, positions, expenses);
    }

    /**
     * For every issue element, the issue is created and its plan items are set through the base
     * class's setPlanItems. The element's "replicate" value n then adds n more issues from the
     * same JSON, so "replicate": 2 gives three issues, each with its own plan items. Copies get no
     * name suffix.
     */
    private void createIssues(FolioUser user, JSONObject json, TestFolioSetupEntry setupEntry) throws Exception {
        JSONArray issues = json.getJSONArray("issues");
        for (int i = 0; i < issues.length(); i++) {
            JSONObject issueJson = new JSONObject((String) issues.get(i));
            TestIssueEntry issue = createIssue(user, issueJson);
            setupEntry.addIssue(issue);
            setupEntry.addPlanItems(setPlanItems(issue.id, issueJson));
            if (!issueJson.isNull("replicate")) {
                for (int j = 0; j < issueJson.getLong("replicate"); j++) {
                    issue = createIssue(user, issueJson);
                    setupEntry.addPlanItems(setPlanItems(issue.id, issueJson));
                    setupEntry.addIssue(issue);
                }
            }
        }
    }

    /**
     * Requires configuration.customFields; a missing key makes get throw. Each field is added to
     * the folio, and the returned map goes from referenceId, or from the field name when there is
     * no referenceId, to the created id. Positions and expenses use this map to turn their
     * reference-keyed custom field values into real ids.
     */
    private Map<String, Long> setFolioCustomFields(FolioUser user, Folio folio, JSONObject folioJson) throws JSONException {
        Map<String, Long> customFieldsIdReference = newHashMap();
        JSONObject config = folioJson.getJSONObject("configuration");
        JSONArray cfs = (JSONArray) config.get("customFields");
        for (int i = 0; i < cfs.length(); i++) {
            JSONObject cf = new JSONObject(cfs.getString(i));
            CustomFieldEntry entry = new CustomFieldEntry();
            entry.name = cf.getString("name");
            // Type and style strings must match the enum constant names exactly, or valueOf throws
            // IllegalArgumentException and setup fails.
            entry.type = CustomFieldType.valueOf(cf.getString("type"));
            entry.style = CustomFieldStyle.valueOf(cf.getString("style"));
            entry.required = cf.getBoolean("required");
            entry.options = getSelectCustomFieldOptions(cf);
            CustomFieldGroup customFieldGroup = customFieldService.addCustomField(user, folio, entry).getReturnedValue();
            for (CustomFieldEntry cfEntry : customFieldGroup.customFields) {
                String refId = cf.isNull("referenceId") ? entry.name : cf.getString("referenceId");
                customFieldsIdReference.put(refId, cfEntry.id);
            }
        }
        return customFieldsIdReference;
    }

    private List<String> getSelectCustomFieldOptions(JSONObject cf) throws JSONException {
        // Returns null, not an empty list, when "options" is missing, so non-select fields are
        // sent without an options list.
        if (cf.isNull("options")) {
            return null;
        }
        List<String> opts = newArrayList();
        JSONArray options = cf.getJSONArray("options");
        for (int j = 0; j < options.length(); j++) {
            opts.add((String) options.get(j));
        }
        return opts;
    }

    private void setFolioConfiguration(FolioUser user, Folio folio, JSONObject folioJson) throws JSONException {
        // allProgressivelyEarned, capitalizedAccount, weekdays and hoursPerDay are required, and
        // the getters throw when they are missing. completionStatus and priceTableId are applied
        // only when present. startWeekDay falls back to the folio's start date.
        JSONObject config = folioJson.getJSONObject("configuration");
        setFolioProgressivelyEarned(user, folio, config.getBoolean("allProgressivelyEarned"));
        if (!config.isNull("completionStatus")) {
            setFolioCompletionStatus(user, folio, config.getString("completionStatus"));
        }
        setFolioCapitalizedAccount(user, folio, config.getBoolean("capitalizedAccount"));
        if (!config.isNull("priceTableId")) {
            setFolioPriceTable(user, folio, config.getInt("priceTableId"));
        }
        LocalDate startWeekDay = config.isNull("startWeekDay") ? folio.getStartDate() : parseDate(config, "startWeekDay");
        setFolioWorkingDays(user, folio, config.getInt("weekdays"), config.getDouble("hoursPerDay"), startWeekDay);
    }

    private void setFolioPriceTable(FolioUser user, Folio folio, Integer priceTableId) {
        FolioRequestEntry updateRequest = new FolioRequestEntry();
        updateRequest.priceTableId = priceTableId;
        folioEditService.setPriceTable(user, folio, updateRequest);
    }

    private void setFolioCapitalizedAccount(FolioUser user, Folio folio, boolean capitalizedAccount) {
        folioEditService.updateAccountsSynchronisation(user, folio, capitalizedAccount);
    }

    private void setFolioWorkingDays(FolioUser user, Folio folio, Integer nbDaysPerWeek, Double hoursPerDay, LocalDate startWeekDay) {
        for (WorkloadDayEntry workloadDayEntry : getFolioWorkingDays(startWeekDay, nbDaysPerWeek, hoursPerDay)) {
            folioEditService.updateHoursPerDay(user, folio, workloadDayEntry);
        }
    }

    private ServiceOutcome<ScopeEntry> setFolioProgressivelyEarned(FolioUser user, Folio folio, boolean isAllProgressivelyEarned) {
        return folioEditService.saveProgressivelyEarned(user, folio, isAllProgressivelyEarned);
    }

    private ScopeEntry setFolioCompletionStatus(FolioUser user, Folio folio, String statusId) {
        // The status id is used for both the id and the name fields of the StatusEntry, and the
        // entry's own id is left null.
        return folioEditService.addStatus(user, folio, new StatusEntry(null, statusId, statusId)).getReturnedValue();
    }

    /**
     * Always covers seven consecutive days from start. The first 7 - nbWorkingDays days get 0
     * hours and the rest get the given hours, so start has to be the first day off. Example: start
     * on a Saturday, 5 working days, 8 hours gives Saturday and Sunday at 0 hours and Monday to
     * Friday at 8 hours; starting on a Monday instead would give Monday and Tuesday off. With 7
     * working days every day gets the hours.
     */
    private static List<WorkloadDayEntry> getFolioWorkingDays(LocalDate start, int nbWorkingDays, Double hours) {
        List<WorkloadDayEntry> workingDays = newArrayList();
        int nwd = 7 - nbWorkingDays;
        for (int i = 0; i < nwd; i++) {
            workingDays.add(new WorkloadDayEntry(0, start.plusDays(i).getDayOfWeek(), 0.0,false));
        }
        for (int i = nwd; i < 7; i++) {
            workingDays.add(new WorkloadDayEntry(0, start.plusDays(i).getDayOfWeek(), hours, false));
        }
        return workingDays;
    }

    private Folio createFolio(FolioUser user, JSONObject folioJson, int duplicateNo, boolean isRandomName) throws Exception {
        // Duplicates get a numbered suffix so that replicas have distinct names. Example:
        // duplicateNo 2 turns "Alpha" into "Alpha_0002".
        com.pridedor.folio.web.rest.api.model.Folio folioToCreate = mapFolio(folioJson, isRandomName);
        if (duplicateNo > 0) {
            folioToCreate.name = folioToCreate.name + getDuplicateSuffix(duplicateNo);
        }
        // The closed date is cleared so the folio is created open. A closedDate in the payload is
        // applied later by closeFolio, after positions and expenses have been added.
        folioToCreate.closedDate = null;
        Long folioId = apiFolioService.create(user, folioToCreate).getReturnedValue();
        // The REST-model folio is used only for creation. The domain Folio is loaded again by id,
        // because the later configuration calls need it.
        return folioService.getFolio(user, folioId).getReturnedValue();
    }

    private com.pridedor.folio.web.rest.api.model.Folio mapFolio(JSONObject folioJson, boolean isRandomName) throws IOException, JSONException {
        // The "folio" member is a JSON string, not a nested object, so it is parsed before Jackson
        // maps it to the REST model.
        JSONObject json = new JSONObject((String) folioJson.get("folio"));
        com.pridedor.folio.web.rest.api.model.Folio folio = getObjectMapper().readValue(json.toString(), com.pridedor.folio.web.rest.api.model.Folio.class);
        if (isRandomName) {
            // Random names end with "[TEST]", so deleteTestFolios, which matches names containing
            // that marker, removes these folios during cleanup.
            folio.name = getRandomText(2) + "[TEST]";
        }
        return folio;
    }

    /**
     * Requires a "positions" array. Each element creates one position with duplicate number 0 and
     * then replicate copies numbered 1 to n. Every copy is mapped again because createPosition
     * changes the mapped object's member or name.
     */
    private List<Position> createPositions(FolioUser user, Folio newFolio, JSONObject folioJson, Map<String, Long> customFields) throws Exception {
        List<Position> positionEntries = newArrayList();
        JSONArray positions = folioJson.getJSONArray("positions");
        for (int j = 0; j < positions.length(); j++) {
            JSONObject json = new JSONObject((String) positions.get(j));
            int replicateCount = getReplicateCount(json);
            boolean randomName = isRandomName(json);
            boolean jiraUser = isJiraUser(json);
            positionEntries.add(createPosition(user, newFolio, mapPosition(json, customFields), 0, randomName, jiraUser));
            for (int i = 1; i <= replicateCount; i++) {
                positionEntries.add(createPosition(user, newFolio, mapPosition(json, customFields), i, randomName, jiraUser));
            }
        }
        return positionEntries;
    }

    private Position createPosition(FolioUser user, Folio newFolio, Position mapped, int duplicateNo, boolean isRandomName, boolean isJiraUser) throws JSONException {
        // Actual positions are named by their member user key, and other positions by their name
        // field. The random-name and suffix rules apply to whichever field is used.
        if (mapped instanceof ActualPosition) {
            ActualPosition teamMember = (ActualPosition) mapped;
            teamMember.member = isRandomName ? getRandomText(1) : teamMember.member;
            if (duplicateNo > 0) {
                teamMember.member += getDuplicateSuffix(duplicateNo);
            }
            // A Jira user is created in system-test-group only when the member does not exist and
            // the payload marks it as a Jira user, so the position can point at a real account.
            if (jiraService.getUser(teamMember.member) == null && isJiraUser) {
                jiraTestService.createJiraTestUser(user.getTempoUser(), teamMember.member, "system-test-group");
            }
        } else {
            mapped.name = isRandomName ? getRandomText(1) : mapped.name;
            if (duplicateNo > 0) {
                mapped.name += getDuplicateSuffix(duplicateNo);
            }
        }
        mapped.folioId = newFolio.getId();
        Long id = apiPositionService.addPosition(user, newFolio, mapped).getReturnedValue();
        // The stored position is read back by id, so the returned entry holds server-assigned
        // values rather than the request object.
        return apiPositionService.getPosition(user, id).getReturnedValue();
    }

    private Position mapPosition(JSONObject json, Map<String, Long> customFields) throws Exception {
        // Custom fields are converted first because the conversion removes the "customFields" key
        // from the JSON. Jackson then reads the JSON without the reference-keyed values, and the
        // values are set again keyed by real ids.
        Map<Long, String> cfs = convertCustomFieldReferenceKeyToId(json, customFields);
        Position mapped = getObjectMapper().readValue(json.toString(), Position.class);
        if (!cfs.isEmpty()) {
            mapped.customFields = new CustomFieldsValues(cfs);
        }
        return mapped;
    }

    /**
     * Requires an "expenses" array. Each element creates one expense plus replicate extra copies.
     * Unlike positions, copies get no numbered suffix; with randomName each copy gets a new random
     * name from mapExpense.
     */
    private List<Expense> createExpenses(FolioUser user, Folio newFolio, JSONObject folioJson, Map<String, Long> customFields) throws Exception {
        List<Expense> expenseEntries = newArrayList();
        JSONArray expenses = folioJson.getJSONArray("expenses");
        for (int j = 0; j < expenses.length(); j++) {
            JSONObject json = new JSONObject((String) expenses.get(j));
            int replicateCount = getReplicateCount(json);
            boolean randomName = isRandomName(json);
            expenseEntries.add(createExpense(user, newFolio, mapExpense(json, customFields, randomName)));
            for (int i = 1; i <= replicateCount; i++) {
                expenseEntries.add(createExpense(user, newFolio, mapExpense(json, customFields, randomName)));
            }
        }
        return expenseEntries;
    }

    private Expense mapExpense(JSONObject json, Map<String, Long> customFields, boolean isRandomName) throws Exception {
        Map<Long, String> cfs = convertCustomFieldReferenceKeyToId(json, customFields);
        Expense mapped = getObjectMapper().readValue(json.toString(), Expense.class);
        if (!cfs.isEmpty()) {
            mapped.customFields = new CustomFieldsValues(cfs);
        }
        // The random expense name is two random words with no "[TEST]" marker.
        mapped.name = isRandomName ? getRandomText(2) : mapped.name;
        return mapped;
    }

    /**
     * Values are read from customFields.values, where each key is a custom field referenceId from
     * setFolioCustomFields. A key missing from that map ends up under a null id. The
     * "customFields" key is then removed from the caller's JSON object, so a later conversion of
     * the same object returns an empty map.
     */
    private Map<Long, String> convertCustomFieldReferenceKeyToId(JSONObject json, Map<String, Long> customFields) throws JSONException {
        Map<Long, String> cfs = newHashMap();
        if (!json.isNull("customFields")) {
            JSONObject values = json.getJSONObject("customFields").getJSONObject("values");
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                cfs.put(customFields.get(key), values.getString(key));
            }
            json.remove("customFields");
        }
        return cfs;
    }

    private Expense createExpense(FolioUser user, Folio newFolio, Expense mapped) {
        // The folio id comes from the newly created folio, not from the payload, before the
        // expense is added and read back by id.
        mapped.folioId = newFolio.getId();
        Long id = apiExpenseService.addExpense(user, newFolio, mapped).getReturnedValue();
        return apiExpenseService.getExpense(user, id).getReturnedValue();
    }

    /**
     * Order matters here. Rates of all roles are deleted while the roles still exist, and test
     * roles are deleted later. Folios are deleted before portfolios. The rate table cache and the
     * cached default folio are reset last, so no later read sees entities deleted above. A step
     * that throws stops every step after it.
     */
    private void cleanAll(FolioUser user) {
        resetTestUsers(user);
        deleteTestJiraProject(user.getTempoUser());
        deleteIssueExpenseCategory();
        resetFolioPermissions(user);
        deleteTestFolios(user);
        deleteTestPortfolios(user);
        setExportFormat(user);
        deleteTestCustomFields(user);
        deleteXRates(user);
        resetDefaultFolio(user);
        deleteTestAccounts();
        deleteTestScheduleScheme();
        deleteTestTeam(user);
        deleteRoleRates(user);
        deleteDefaultCostRate(user);
        resetTestUserGroup();
        deleteTestOvertimeRules(user);
        deleteFolioSampleProject(user);
        deletePriceRate();
        deleteTestRoles(user);
        deleteTestCurrencies();
        rateTableService.resetCaches();
        folioDao.resetCachedDefaultFolio();
    }

    private void deleteTestCurrencies() {
        final List<Currency> allCurrencies = currencyAOService.getAllCurrencies();
        // Removes every currency whose name contains "[TEST]", matched anywhere in the name.
        allCurrencies.stream().filter(c -> c.getName().contains("[TEST]")).forEach(c -> currencyAOService.removeCurrency(c.getId()));
    }

    private void deletePriceRate() {
        // Rate tables come from the accounts rate service, and only those whose names contain
        // "[TEST]" are deleted.
        Collection<RateTable> rateTables = tempoRateService.getRateTables().getReturnedValue();
        for (RateTable rateTable : rateTables) {
            if (rateTable.getName().contains("[TEST]")) {
                tempoRateService.deleteRateTable(rateTable.getId());
            }
        }
    }

    private void deleteIssueExpenseCategory() {
        Collection<ExpenseCategory> categories = tempoExpenseService.getExpenseCategories().getReturnedValue();
        // A null category collection counts as having nothing to delete.
        if (categories == null) {
            return;
        }
        for (ExpenseCategory expenseCategory : categories) {
            // Matches names that end in "TEST", so "Travel TEST" is deleted while "Travel [TEST]"
            // is not, because that name ends with "]".
            if (expenseCategory.getName().endsWith("TEST")) {
                tempoExpenseService.deleteExpenseCategory(expenseCategory.getId());
            }
        }
    }

    private void deleteTestRoles(final FolioUser user) {
        TempoTeamRoles roles = tempoTeamRoleService.getTempoTeamRoles(user);
        List<TeamRole> list = roles.list();

        for (TeamRole teamRole : list) {
            // Only roles whose names end with "_TEST" are deleted. Their rates were already
            // removed by deleteRoleRates, which runs earlier in cleanAll.
            if (teamRole.getName().endsWith("_TEST")) {
                teamRoleService.deleteTeamRole(teamRole.getId());
            }
        }
    }


    private void deleteFolioSampleProject(FolioUser user) {
        // The "[TEST]" marker is passed to jiraTestService, which selects the sample projects to
        // delete.
        jiraTestService.deleteTestSampleProject(user.getTempoUser(), "[TEST]");
    }

    private void deleteDefaultCostRate(FolioUser user) {
        // Deletes every rate stored under the "DEFAULT" link id with the DEFAULT link type.
        for (Rate rate : rateService.getRates(user, "DEFAULT", Rate.LinkType.DEFAULT).getReturnedValue()) {
            rateService.deleteRate(user, rate.getId());
        }
    }

    private void deleteRoleRates(FolioUser user) {
        // Covers every role the service returns, not only test roles, so all role-linked cost
        // rates are removed.
        for (TeamRole role : tempoTeamRoleService.getTempoTeamRoles(user).list()) {
            for (Rate rate : rateService.getRates(user, String.valueOf(role.getId()), Rate.LinkType.ROLE).getReturnedValue()) {
                rateService.deleteRate(user, rate.getId());
            }
        }
    }

    private void resetTestUserGroup() {
        jiraTestService.setJiraTestUserGroup("system-test-group");
    }

    private void resetFolioPermissions(FolioUser user) {
        // Removes super admin and rate-table access from every user except the user key "admin",
        // compared case-insensitively, and then adds "admin" as a super admin so it holds that
        // role after the reset.
        FolioPermissionsEntry permission = globalConfigurationService.getFolioPermissions(user).getReturnedValue();
        deletePermissionForSuperAdmins(user, permission.admins);
        deletePermissionForCostRatesManagers(user, permission.rates);
        globalConfigurationService.addSuperAdmins(user, "admin");
    }

    private void deleteTestOvertimeRules(FolioUser user) {
        // Passes an empty search string and deletes only rules whose names end with "[TEST]".
        FolioOvertimeRulesEntry otRules = globalConfigurationService.findOvertimeRules(user, "").getReturnedValue();
        List<OTRuleEditEntry> rules = otRules.rules;
        for (OTRuleEditEntry rule : rules) {
            if (rule.name.endsWith("[TEST]")) {
                globalConfigurationService.deleteOvertimeRule(user, rule.id);
            }
        }
    }

    private void deletePermissionForSuperAdmins(FolioUser user, FolioAdminsEntry admins) {
        for (FolioConfigUserEntry adminUser : admins.admins) {
            // Skips "admin" in any letter case, so the account that resetFolioPermissions adds
            // back keeps its access.
            if (!adminUser.user.userKey.equalsIgnoreCase("admin")) {
                globalConfigurationService.deleteSuperAdmins(user, adminUser.user.userKey);
            }
        }
    }

    private void deletePermissionForCostRatesManagers(FolioUser user, FolioAdminsEntry admins) {
        for (FolioConfigUserEntry adminUser : admins.admins) {
            if (!adminUser.user.userKey.equalsIgnoreCase("admin")) {
                globalConfigurationService.deleteAccessToTheRatesTable(user, adminUser.user.userKey);
            }
        }
    }

    private void deleteTestTeam(FolioUser user) {
        // Only teams led by the cleanup user are checked, so a "[TEST]" team led by someone else
        // stays.
        for (Team team : teamManager.getTeamsWhereUserIsLead(user.getTempoUser())) {
            if (team.getName().endsWith("[TEST]")) {
                try {
                    tempoTeamService.deleteTeam(team);
                } catch (NullPointerException e) {
                    // ignored
                }
            }
        }
    }

    private void deleteTestScheduleScheme() {
        // Holiday schemes: members are moved to the default scheme before deletion
        for (HolidayScheme scheme : holidayService.getHolidaySchemes().getReturnedValue()) {
            if (scheme.getName().contains("[TEST]")) {
                int defaultSchemeId = holidayService.getDefaultScheme().getReturnedValue().getId();
                for (TempoUser user : holidayService.getTempoUsersInScheme(scheme.getId()).getReturnedValue()) {
                    holidayService.moveMemberToScheme(user, defaultSchemeId);
                }
                holidayService.deleteHolidayScheme(scheme.getId());
            }
        }
        // Workload schemas
        for (WorkloadScheme scheme : workloadService.getAllSchemes()) {
            // As with holiday schemes, members are moved to the default workload scheme first, so
            // the scheme is empty when it is deleted. The default id is looked up again for each
            // matching scheme.
            if (scheme.getName().contains("[TEST]")) {
                int defaultSchemeId = workloadService.getDefaultScheme().getId();
                for (TempoUser user : workloadService.getTempoUsersInScheme(scheme.getId())) {
                    workloadService.moveMemberToScheme(user, defaultSchemeId);
                }
                workloadService.deleteScheme(scheme.getId());
            }
        }
    }

    private void deleteTestAccounts() {
        // Customers are deleted only after all test accounts are deleted.
        List<Customer> customers = newArrayList();

        for (Account account : accountService.getAccounts(true).getReturnedValue()) {
            if (account.getName().endsWith("[TEST]")) {
                // Customers are collected here and deleted only after the loop, once no test
                // account refers to them any more.
                if (account.getCustomer() != null) {
                    customers.add(account.getCustomer());
                }
                // Every link of the account is deleted before the account itself.
                for (AccountLink accountLink : accountLinkService.getLinks(account).getReturnedValue()) {
                    accountLinkService.deleteLink(accountLink.getId(), account);
                }
                accountService.deleteAccount(account.getId());
            }
        }
        for (Customer customer : customers) {
            customerService.deleteAttribute(customer.getId(), false);
        }
    }

    /**
     * We should not reset the main user as we need it. Tests might fail in an unprecedented manner as the test user
     * is also used in other tests
     *
     * @param user the logged in user
     */
    private void resetTestUsers(final FolioUser user) {
        final TempoUser tempoUser = user.getTempoUser();
        // getAllUsers is not filtered, so the loop below deletes user-linked cost rates for every
        // user, not only for the test accounts. When fetching the rates fails, the errors are
        // logged and the loop moves on.
        final Collection<TempoUser> testUsers = userRepository.getAllUsers();
        // The five named test users are deleted here and created again at the end of this method,
        // so each cleanup leaves them fresh in system-test-group.
        jiraTestService.deleteTestUsers(user.getTempoUser(), newArrayList("j.smith_test", "erika_test", "m-ichel_test", "richard_test", "n_adia_test"));
        jiraTestService.setAdminTestUsersLocale(user.getTempoUser(), Locale.US);
        for (TempoUser testUser : testUsers) {
            final ServiceOutcome<List<Rate>> rates = rateService.getRates(user, testUser.getKey(), Rate.LinkType.USER);
            if (rates.isValid()) {
                for (Rate rate : rates.getReturnedValue()) {
                    rateService.deleteRate(user, rate.getId());
                }
            } else {
                logger.error("" + ErrorCollectionUtils.allErrorMessagesOf(rates.getErrorCollection()));
            }
        }
        // The query covers 500 days before and after today for the five test users plus
        // "non-jira-user_test". Each allocation's plan approval is deleted before the allocation
        // itself.
        PlanQuery query = new PlanQuery.Builder().startDate(today().minusDays(500)).endDate(today().plusDays(500)).assigneeKeys(newArrayList("j.smith_test", "erika_test", "m-ichel_test", "richard_test", "n_adia_test", "non-jira-user_test")).build();
        for (Allocation allocation : allocationService.getAllocations(query).getReturnedValue()) {
            planApprovalService.deletePlanApproval(allocation.getId());
            aoAllocationService.deleteAllocation(allocation.getId());
        }
        jiraTestService.createJiraTestUser(tempoUser, "j.smith_test", "system-test-group");
        jiraTestService.createJiraTestUser(tempoUser, "erika_test", "system-test-group");
        jiraTestService.createJiraTestUser(tempoUser, "m-ichel_test", "system-test-group");
        jiraTestService.createJiraTestUser(tempoUser, "richard_test", "system-test-group");
        jiraTestService.createJiraTestUser(tempoUser, "n_adia_test", "system-test-group");
    }



    private void deleteTestJiraProject(TempoUser user) {
        // "TEST" is passed to jiraTestService to pick the Jira test project to clean.
        jiraTestService.cleanJiraTestProject(user, "TEST");
    }

    private void resetDefaultFolio(FolioUser user) {
        Folio folio = folioDao.loadDefaultFolio();
        // The currency is reset to USD and the overtime rules are cleared. The list is empty right
        // after being set, so the method saves the folio and returns here.
        folio.setCurrencyCode("USD");
        folio.setOvertimeRules(newArrayList());
        if (folio.getOvertimeRules().size() == 0) {
            folioDao.update(user, folio);
            return;
        }
        for (OTRule otRule : folio.getOvertimeRules()) {
            if (otRule.getName().contains("[TEST]")) {
                folio.getOvertimeRules().remove(otRule);
            }
        }
        folioDao.update(user, folio);
    }

    private void deleteTestFolios(FolioUser user) {
        // Each "[TEST]" folio is soft-deleted and then the bin is emptied, so every match is
        // removed for good rather than left in the bin.
        for (Folio folioToDelete : folioDao.getAllUserFolios()) {
            if (folioToDelete.getName().contains("[TEST]")) {
                folioService.softDelete(user, folioToDelete);
                folioService.emptyBin(user);
            }
        }
    }

    private void deleteTestPortfolios(FolioUser user) {
        for (Portfolio portfolioToDelete : portfolioDao.getAllPortfolios()) {
            // Unlike folios, portfolios match only when the name ends with "[TEST]".
            if (portfolioToDelete.getName().endsWith("[TEST]")) {
                portfolioService.delete(user, portfolioToDelete);
            }
        }
    }

    private void setExportFormat(FolioUser user) {
        // A default folio without an export format is left as it is. Otherwise the grouping
        // separator is set to the NUL character, the date pattern to yyyy/MM/dd and the decimal
        // separator to '.'.
        Folio defaultFolio = globalConfigurationService.getDefaultFolio(user).getReturnedValue();
        FolioFormat format = defaultFolio.getExportFormat();
        if (format != null) {
            format.setGroupingSeparator('\0');
            format.setDateFormat("yyyy/MM/dd");
            format.setDecimalSeparator('.');
            folioFormatDao.update(user, format);
        }
    }

    private void deleteTestCustomFields(FolioUser user) {
        CustomFieldGroup folioCustomFields = globalConfigurationService.getFolioCustomFieldsWithDefaultDisplay(user).getReturnedValue();
        List<CustomFieldEntry> customFields = folioCustomFields.customFields;
        for (CustomFieldEntry customField : customFields) {
            // Only folio custom fields whose names end with "_TEST_" are deleted.
            if (customField.name.endsWith("_TEST_")) {
                globalConfigurationService.deleteFolioCustomField(user, customField.id);
            }
        }
    }
    private void deleteXRates(FolioUser user) {
        // Deletes every exchange rate whose source currency is in this fixed list of codes,
        // including real codes such as USD and CAD, whether or not tests created the rate.
        for (String code : newArrayList("KRW", "THB", "PHP", "CUR1", "CUR2", "USD", "CAD")) {
            List<ExchangeRate> xSourceRates = exchangeRateService.getExchangeRatesForSourceCurrencyCode(user, code).getReturnedValue();
            for (ExchangeRate xRate : xSourceRates) {
                exchangeRateService.deleteExchangeRate(user, xRate.getId());
            }
        }
    }


    private void closeFolio(FolioUser user, JSONObject folioJSONObject, Folio newFolio) throws JSONException {
        // The closed date is parsed from the inner folio JSON and turned back into a date-picker
        // string for close, with an empty comment.
        LocalDate closedDate = parseDate(folioJSONObject, "closedDate");
        folioService.close(user, newFolio, datePickerHelper.parseDateToString(closedDate), "");
    }

    /**
     * Requires a "folios" array. Each element creates one folio without a suffix, and "replicate":
     * n adds copies with suffixes _0001 to _000n. Because of the early return in
     * createFolioAndExpenditures, the list can hold null entries.
     */
    private List<TestFolioEntry> createFolios(FolioUser user, JSONObject json) throws Exception {
        final JSONArray folios = json.getJSONArray("folios");
        List<TestFolioEntry> folioList = newArrayList();
        for (int i = 0; i < folios.length(); i++) {
            JSONObject folioJson = new JSONObject((String) folios.get(i));
            boolean randomName = isRandomName(folioJson);
            TestFolioEntry folio = createFolioAndExpenditures(user, folioJson, randomName);
            folioList.add(folio);
            if (!folioJson.isNull("replicate")) {
                for (int j = 1; j <= folioJson.getLong("replicate"); j++) {
                    folioList.add(createFolioAndExpenditures(user, folioJson, j, randomName));
                }
            }
        }
        return folioList;
    }

    private TestFolioEntry createFolioAndExpenditures(FolioUser user, JSONObject folioJson, boolean isRandomName) throws Exception {
        return createFolioAndExpenditures(user, folioJson, 0, isRandomName);
    }

    /**
     * The order is needed: the folio must exist before it is configured, custom fields must exist
     * before positions and expenses can refer to them, and closing comes after everything has been
     * added. Without a valid default folio nothing is created and null is returned.
     */
    private TestFolioEntry createFolioAndExpenditures(FolioUser user, JSONObject folioJson, int duplicateNo, boolean isRandomName) throws Exception {
        // halt when no default folio is available
        ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);
        if (!defaultFolio.isValid()) {
            return null;
        }
        Folio newFolio = createFolio(user, folioJson, duplicateNo, isRandomName);
        setFolioConfiguration(user, newFolio, folioJson);
        Map<String, Long> customFields = setFolioCustomFields(user, newFolio, folioJson);
        List<Position> positions = createPositions(user, newFolio, folioJson, customFields);
        List<Expense> expenses = createExpenses(user, newFolio, folioJson, customFields);
        JSONObject folioJSONObject = new JSONObject((String) folioJson.get("folio"));
        if (!folioJSONObject.isNull("closedDate")) {
            closeFolio(user, folioJSONObject, newFolio);
        }
        return getFolioEntry(user, newFolio.getId(), positions, expenses);
    }

    /**
     * Pads the number to at least four digits: 7 becomes "_0007" and 12345 becomes "_12345", since
     * leftPad never truncates.
     */
    private String getDuplicateSuffix(int duplicateNo) {
        return "_" + leftPad(duplicateNo + "", 4, "0");
    }

    private FolioUser getFolioUser() {
        // Used by getIdByName, which receives no user, so folio lookups there run as the logged-in
        // user instead of a caller passed in.
        return folioUserService.getLoggedInUser();
    }

    /**
     * Each element sets only a name and a currency. "currency" is itself a JSON string whose
     * "code" builds the Currency. The created portfolio entries are returned in payload order.
     */
    private List<PortfolioEntry> createPortfolio(FolioUser folioUser, JSONObject json)
            throws JSONException, IOException {
        JSONArray portfolios = json.getJSONArray("portfolios");
        List<PortfolioEntry> portfolioEntries = newArrayList();
        for (int i = 0; i < portfolios.length(); i++) {
            JSONObject portfolioJson = new JSONObject((String) portfolios.get(i));
            PortfolioRequestEntry entry = new PortfolioRequestEntry();
            entry.name = portfolioJson.getString("name");
            entry.currency = CurrencyEntry.create(Currency.Builder.createCurrency(new JSONObject(portfolioJson.getString("currency")).getString("code")).build());
            portfolioEntries.add(portfolioService.createPortfolio(folioUser, entry).getReturnedValue());
        }
        return portfolioEntries;
    }

    /**
     * The amount is read as a string into BigDecimal, so no precision is lost through double. A
     * "user" object makes a user rate, and the user key "DEFAULT" is passed as null. Without
     * "user", a "role" object with an id is required. The optional referenceId is returned with
     * each rate so tests can match created rates to their input.
     */
    private List<TestGlobalRate> createGlobalRates(FolioUser user, JSONObject json) throws Exception {
        final JSONArray globalRates = json.getJSONArray("globalRates");
        List<TestGlobalRate> rates = newArrayList();
        for (int i = 0; i < globalRates.length(); i++) {
            JSONObject jsonRate = new JSONObject((String) globalRates.get(i));
            final BigDecimal amount = new BigDecimal(jsonRate.getString("amount"));
            final String referenceId = jsonRate.isNull("referenceId") ? null : jsonRate.getString("referenceId");
            final String currencyCode = jsonRate.getJSONObject("currency").getString("code");
            final LocalDate effectiveDate = datePickerHelper.parseToDate(jsonRate.getString("effectiveDate"));
            Rate rate;
            if (!jsonRate.isNull("user")) {
                final String userKey = jsonRate.getJSONObject("user").getString("userKey");
                rate = rateService.addRate(user, Rate.createUserRate(userKey.equals("DEFAULT")? null : userKey, amount, currencyCode, effectiveDate)).getReturnedValue();
            } else {
                final Integer roleId = jsonRate.getJSONObject("role").getInt("id");
                rate = rateService.addRate(user, Rate.createRoleRate(roleId, amount, currencyCode, effectiveDate)).getReturnedValue();
            }
            rates.add(new TestGlobalRate(rate.getId(), referenceId, rate.getCurrency()));
        }
        return rates;
    }

    /**
     * Each element needs source and target currency codes, a decimal rate string and an
     * effectiveDate in the pattern d/MMM/yy (day without padding, short month name, two-digit
     * year). The month name is parsed in the JVM's default locale. Each created rate is converted
     * by testFolioFactory into a TestXRatesEntry.
     */
    private List<TestXRatesEntry> createXRates(FolioUser user, JSONObject json) throws Exception {
        JSONArray xRates = json.getJSONArray("xrates");
        List<TestXRatesEntry> xRateList = newArrayList();
        for (int i = 0; i < xRates.length(); i++) {
            JSONObject rateJson = new JSONObject(xRates.getString(i));

            xRateList.add(testFolioFactory.buildXRateEntry(exchangeRateService.addExchangeRate(user, ExchangeRate.createExchangeRate(rateJson.getJSONObject("sourceCurrency").getString("code"),
                    rateJson.getJSONObject("targetCurrency").getString("code"),
                    new BigDecimal(rateJson.getString("rate")),
                    LocalDate.parse(rateJson.getString("effectiveDate"), DateTimeFormat.forPattern("d/MMM/yy"))))
                    .getReturnedValue()));
        }
        return xRateList;
    }
}
