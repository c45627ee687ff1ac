/*
 * Builds Jira test data from JSON descriptions. createIssue turns an issue object's "fields" into
 * a parameter map and creates the issue with its worklogs through jiraTestService. It then adds
 * labels and expenses and wraps the result with testFactory. setPlanItems maps each "planItems"
 * entry to an AllocationBean with Jackson, converts it to an Allocation and stores it through
 * allocationService, with subclasses resolving the folio scope id in getIdByName. The
 * isRandomName, isJiraUser and getReplicateCount helpers each read a control key and remove it
 * from the object, so callers must read them before that object is serialized or mapped.
 */
package com.pridedor.folio.service.folio.testservice;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.util.json.JSONArray;
import com.atlassian.jira.util.json.JSONException;
import com.atlassian.jira.util.json.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.accounts.link.api.AccountLinkService;
import com.pridedor.core.expense.api.Expense;
import com.pridedor.core.expense.api.ExpenseService;
import com.pridedor.core.holiday.api.HolidayService;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.JiraTestService;
import com.pridedor.folio.service.folio.testservice.rest.TestFactory;
import com.pridedor.folio.service.folio.testservice.rest.TestIssueEntry;
import com.pridedor.folio.service.folio.testservice.rest.TestPlanItemEntry;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.RecurrenceRule;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.jira.plan.core.rest.api.AllocationBean;
import com.pridedor.platform.api.security.PermissionManager;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.TeamManager;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.role.TeamRoleService;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractTestServiceImpl extends AbstractResultService
{
	/**
	 * Keys and messages used when reading test JSON. A REFERENCE_ID value is handed to testFactory
	 * along with the created issue or allocation, so callers can match each result to its input.
	 */
	protected static final String CLOSED_DATE = "closedDate";
	protected static final String REPLICATE = "replicate";
	protected static final String RANDOM_NAME = "randomName";
	protected static final String REFERENCE_ID = "referenceId";
	protected static final String COPY = "_";
	protected static final String NOT_ALLOWED_TO_PERFORM_THIS_OPERATION = "Not allowed to perform this operation";
	/**
	 * Holds the JSON key read by isJiraUser, not a user name.
	 */
	private static final String NON_JIRA_USER = "nonJiraUser";

	/**
	 * Turns created issues and allocations into the entry objects these methods return.
	 */
	@Autowired
	private TestFactory testFactory;

	/**
	 * Used by isJIRAAdmin and nowhere else in this class.
	 */
	@Autowired
	private PermissionManager permissionManager;

	@Autowired
	protected JiraTestService jiraTestService;

	@Autowired
	protected AccountService accountService;

	@Autowired
	protected TeamService tempoTeamService;

	@Autowired
	protected TeamManager teamManager;

	@Autowired
	protected ExpenseService tempoExpenseService;

	@Autowired
	protected AllocationService allocationService;

	@Autowired
    TeamRoleService teamRoleService;

	@Autowired
	protected CustomerService customerService;

	@Autowired
	protected AccountLinkService accountLinkService;

	@Autowired
	protected HolidayService holidayService;

	@Autowired
	protected WorkloadService workloadService;

	/**
	 * fields.project, reporter, assignee, issuetype, summary, description and timetracking are
	 * required, and a missing key makes the JSON getters throw JSONException before anything is
	 * created. Worklogs go in with the create call; labels and expenses need the new issue, so
	 * they follow it.
	 */
	protected TestIssueEntry createIssue(FolioUser user, JSONObject issueJSON) throws Exception {
		JSONObject jsonfields = issueJSON.getJSONObject("fields");
		Map<String, Object> params = Maps.newHashMap();
		params.put("project", jsonfields.getJSONObject("project").getLong("id"));
		params.put("reporter", jsonfields.getJSONObject("reporter").getString("name"));
		params.put("assignee", jsonfields.getJSONObject("assignee").getString("name"));
		params.put("issuetype", jsonfields.getJSONObject("issuetype").getString("id"));
		params.put("summary", jsonfields.getString("summary"));
		params.put("description", jsonfields.getString("description"));
		params.put("timeoriginalestimate", jsonfields.getJSONObject("timetracking").getString("timeoriginalestimate"));
		params.put("timeestimate", jsonfields.getJSONObject("timetracking").getString("timeestimate"));

		// Reformats the due date from a four-digit-year ISO day to day/abbreviated month/two-digit
		// year. The month text depends on the default locale, and a value not matching yyyy-MM-dd
		// throws ParseException.
		if(!jsonfields.isNull("duedate")) {
			String dueDate = convertFromTo(jsonfields.getString("duedate"), "yyyy-MM-dd", "dd/MMM/yy");
			params.put("duedate", dueDate);
		}
		if(!jsonfields.isNull("created")) {
			params.put("created", jsonfields.getString("created"));
		}
		// status is only sent together with resolutiondate, and it is read as an int, so an input
		// with a resolution date must also carry a numeric status.
		if(!jsonfields.isNull("resolutiondate")) {
			params.put("status", jsonfields.getInt("status"));
			params.put("resolutiondate", jsonfields.getString("resolutiondate"));
		}
		setCustomFields(jsonfields, params);

		// The reference id is optional and is null when the key is absent or JSON null.
		String issueReferenceId =  issueJSON.isNull(REFERENCE_ID) ? null : issueJSON.getString(REFERENCE_ID);

		Issue  newIssue = jiraTestService.createTestIssue(user.getTempoUser(), params, setWorklogs(issueJSON));
		setIssueLabels(user, newIssue, jsonfields);
		List<Expense> expensesList = jiraTestService.addIssueExpenses(user.getTempoUser(), setIssueExpenses(issueJSON), newIssue.getId());
		return testFactory.buildIssueEntry(newIssue, issueReferenceId, expensesList);
	}

	/**
	 * Each array element is read with getString and parsed again, so an element may be either a
	 * nested object or a string holding JSON. Without a "planItems" key the result is an empty
	 * list.
	 */
	protected List<TestPlanItemEntry> setPlanItems(Long issueId, JSONObject projectEntryJSON) throws JSONException, IOException {
		List<TestPlanItemEntry> allocations = Lists.newArrayList();
		if(!projectEntryJSON.isNull("planItems")){
			JSONArray jsonArray = projectEntryJSON.getJSONArray("planItems");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject planItemJSON = new JSONObject(jsonArray.getString(i));
				// Defaults to an empty string here, whereas createIssue uses null for a missing
				// reference id.
				String itemReferenceId = "";
				if (!planItemJSON.isNull(REFERENCE_ID)) {
					itemReferenceId = planItemJSON.getString(REFERENCE_ID);
					// Removed along with folioName below so the Jackson mapping sees only keys
					// that belong to the bean; by default the mapper fails on unknown properties.
					planItemJSON.remove(REFERENCE_ID);
				}
				// getIdByName receives the object while folioName is still present, so this call
				// must stay before the remove below.
				planItemJSON.put("scope", new JSONObject().put("id", getIdByName(planItemJSON)).put("type", "folio"));
				// Every allocation is tied to the given issue with type ISSUE, replacing any
				// planItem given in the input.
				planItemJSON.put("planItem", new JSONObject().put("id", issueId).put("type", "ISSUE"));
				planItemJSON.remove("folioName");

				AllocationBean newAllocationBean =  getObjectMapper().readValue(planItemJSON.toString(), AllocationBean.class);
				Allocation allocationToCreate = transformBeanToAllocation(newAllocationBean);
				Allocation newAllocation = allocationService.createAllocation(allocationToCreate).getReturnedValue();
				allocations.add(testFactory.buildPlanItemEntry(newAllocation, itemReferenceId));
			}
		}
		return allocations;
	}

	/**
	 * Returns null for a null bean, and each optional bean part is copied only when present.
	 */
	private Allocation transformBeanToAllocation(AllocationBean bean)
	{
		if (bean == null)
		{
			return null;
		}

		Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder();
		builder.id(bean.getId());
		builder.description(bean.getDescription());

		// The bean holds commitment as a percentage and the Allocation as a fraction: 50 becomes
		// 0.5, and 100 becomes 1.0.
		Double commitment = bean.getCommitment().doubleValue() / 100;
		builder.commitment(commitment);

		if (bean.getPlanItem() != null)
		{
			builder.planItemId(bean.getPlanItem().getId());
			builder.planItemType(bean.getPlanItem().getType());
		}
		if (bean.getScope() != null)
		{
			builder.scopeId(bean.getScope().getId());
			builder.scopeType(ScopeType.fromString(bean.getScope().getType()));
		}
		if (bean.getAssignee() != null)
		{
			String assigneeKey = bean.getAssignee().getKey();
			AssigneeType assigneeType = AssigneeType.fromString(bean.getAssignee().getType());
			// Only USER assignees are looked up through jiraService. If the lookup returns null,
			// the key from the input is kept unchanged.
			if (AssigneeType.USER.equals(assigneeType))
			{
				TempoUser assignee = jiraService.getUser(assigneeKey);
				assigneeKey = assignee != null ? assignee.getKey() : assigneeKey;
			}
			builder.assigneeKey(assigneeKey);
			builder.assigneeType(assigneeType);
		}
		if (bean.getStart() != null)
		{
			builder.startDate(new LocalDate(bean.getStart()));
		}
		if (bean.getStartTime() != null)
		{
			builder.startTimePerDay(new LocalTime(bean.getStartTime()));
		}
		if (bean.getEnd() != null)
		{
			// The stored end date is the day after the bean's end, so an end of day N becomes day
			// N+1.
			builder.endDate(new LocalDate(bean.getEnd()).plusDays(1));
		}
		if (bean.getRecurrence() != null)
		{
			builder.recurrenceEndDate(new LocalDate(bean.getRecurrence().getEndDate()));
			builder.rule(RecurrenceRule.fromString(bean.getRecurrence().getRule()));
		}

		return builder.build();
	}

	/**
	 * Returns false when the key is absent. When present, the key is consumed, so a second call on
	 * the same object returns false.
	 */
	protected boolean isRandomName(JSONObject folioJSON) throws JSONException {
		if (!folioJSON.isNull(RANDOM_NAME)) {
			boolean randomName =  folioJSON.getBoolean(RANDOM_NAME);
			folioJSON.remove(RANDOM_NAME);
			return randomName;
		} else {
			return false;
		}
	}

	/**
	 * The input key means "not a Jira user", so its value is inverted; when the key is absent this
	 * returns true.
	 */
	protected boolean isJiraUser(JSONObject folioJSON) throws JSONException {
		if (!folioJSON.isNull(NON_JIRA_USER)) {
			boolean jiraUser =  !folioJSON.getBoolean(NON_JIRA_USER);
			folioJSON.remove(NON_JIRA_USER);
			return jiraUser;
		} else {
			return true;
		}
	}

	/**
	 * Returns 0 when the key is absent. Like the other flag readers it removes the key, so only
	 * the first call sees the value.
	 */
	protected int getReplicateCount(JSONObject folioJSON) throws JSONException {
		if (!folioJSON.isNull(REPLICATE)) {
			int replicate =  folioJSON.getInt(REPLICATE);
			folioJSON.remove(REPLICATE);
			return replicate;
		} else {
			return 0;
		}
	}

	/**
	 * A new mapper is built on each call. Date fields in mapped beans are parsed with the
	 * yyyy-MM-dd pattern.
	 */
	protected ObjectMapper getObjectMapper() {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd"));
		return mapper;
	}

	/**
	 * Expects an array of objects with "id" and "value". A repeated id keeps its last value, and
	 * nothing is added to params when the array is absent.
	 */
	private void setCustomFields(JSONObject jsonfields, Map<String, Object> params) throws JSONException {
		if (!jsonfields.isNull("customFields")) {
			Map<String, String> customFields = Maps.newHashMap();
			JSONArray cfs = jsonfields.getJSONArray("customFields");
			for (int i1 = 0; i1 < cfs.length(); i1++) {
				JSONObject cf = cfs.getJSONObject(i1);
				customFields.put(cf.getString("id"), cf.getString("value"));
			}
			params.put("customFields", customFields);
		}
	}

	protected boolean isJIRAAdmin(FolioUser user) {
		// 0 is the global administer permission
		return permissionManager.hasPermission(0, user.getTempoUser());
	}

	/**
	 * SimpleDateFormat is lenient by default, so out-of-range day or month numbers roll over
	 * instead of failing, and text that does not match fromFormat throws ParseException.
	 */
	protected String convertFromTo(String date, String fromFormat, String toFormat) throws ParseException {
		Date currentFormatDate = new SimpleDateFormat(fromFormat).parse(date);
		DateFormat df = new SimpleDateFormat(toFormat);
		return df.format(currentFormatDate);
	}

	/**
	 * Duplicate labels collapse in the set. The service is only called when a "labels" key is
	 * present.
	 */
	private void setIssueLabels(FolioUser user, Issue newIssue, JSONObject jsonfields) throws Exception {
		Set<String> labelsSet = Sets.newHashSet();
		if (!jsonfields.isNull("labels")) {
			JSONArray labels = jsonfields.getJSONArray("labels");
			for (int i = 0; i < labels.length(); i++) {
				labelsSet.add(labels.getString(i));
			}
			jiraTestService.setIssueLabels(user.getTempoUser(), newIssue, labelsSet);
		}
	}

	/**
	 * Each worklog needs "timeSpent". "started" goes through parseDate and is null when absent,
	 * and author and remaining are null when missing.
	 */
	private List<TestWorklog> setWorklogs(JSONObject issue) throws JSONException {
		List<TestWorklog> worklogsList = Lists.newArrayList();
		if (!issue.isNull("worklogs")) {
			worklogsList = Lists.newArrayList();
			JSONArray worklogs = issue.getJSONArray("worklogs");
			for (int j = 0; j < worklogs.length(); j++) {
				JSONObject jw = new JSONObject(worklogs.getString(j));
				String author = jw.isNull("author") ? null : jw.getJSONObject("author").getString("name");
				String remaining = jw.isNull("remaining") ? null : jw.getString("remaining");
				worklogsList.add(new TestWorklog(parseDate(jw, "started"), jw.getString("timeSpent"), author, remaining));
			}
		}
		return worklogsList;
	}

	/**
	 * Each expense is mapped to an untyped map through the yyyy-MM-dd mapper; without an
	 * "issueExpenses" key the list is empty.
	 */
	private List<HashMap> setIssueExpenses(JSONObject projectJSON) throws Exception {
		List<HashMap> issueExpenses = Lists.newArrayList();
		if (!projectJSON.isNull("issueExpenses")) {
			JSONArray issueJsonArray = projectJSON.getJSONArray("issueExpenses");
			for (int j = 0; j < issueJsonArray.length(); j++) {
				issueExpenses.add(getObjectMapper().readValue(issueJsonArray.getString(j), HashMap.class));
			}
		}
		return issueExpenses;
	}

	/**
	 * Only the first ten characters are parsed, so a full timestamp such as "yyyy-MM-ddTHH:mm:ss"
	 * still yields its day. A value shorter than ten characters throws
	 * StringIndexOutOfBoundsException.
	 */
	protected LocalDate parseDate(JSONObject issue, String key) throws JSONException {
		if (!issue.isNull(key)) {
			DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
			return LocalDate.parse(issue.getString(key).substring(0, 10), dateTimeFormatter);
		}
		return null;
	}

	/**
	 * Subclasses map a plan item's JSON to the id stored as the allocation's folio scope.
	 */
	protected abstract Long getIdByName(JSONObject planItem) throws JSONException;

	/**
	 * Words are drawn with replacement from a freshly built list, and each is followed by a space:
	 * 3 words give three words and a trailing space, and 0 gives an empty string.
	 */
	protected static String getRandomText(int words) {
		StringBuilder text = new StringBuilder();
		Random r = new Random();
		List<String> wordList = getWordList();
		for (int i = 0; i < words; i++) {
			text.append(wordList.get(r.nextInt(wordList.size()))).append(" ");
		}
		return text.toString();
	}

	/**
	 * Builds a new mutable list on every call, so callers may change the result without affecting
	 * later calls.
	 */
	public static List<String> getWordList(){
		List<String> words = Lists.newArrayList();
		words.add("super");
		words.add("daily");
		words.add("wakeful");
		words.add("gabby");
		words.add("plug");
		words.add("typical");
		words.add("list");
		words.add("activity");
		words.add("womanly");
		words.add("snow");
		words.add("damage");
		words.add("fuel");
		words.add("dress");
		words.add("flow");
		words.add("uptight");
		words.add("sigh");
		words.add("horn");
		words.add("mend");
		words.add("zoom");
		words.add("tendency");
		words.add("squirrel");
		words.add("meeting");
		words.add("bawdy");
		words.add("dapper");
		words.add("drop");
		words.add("leg");
		words.add("saw");
		words.add("wonderful");
		words.add("faulty");
		words.add("protective");
		words.add("straight");
		words.add("beg");
		words.add("dispensable");
		words.add("rigid");
		words.add("fascinated");
		words.add("stranger");
		words.add("lavish");
		words.add("present");
		words.add("attempt");
		words.add("size");
		words.add("society");
		words.add("smell");
		words.add("bucket");
		words.add("rhyme");
		words.add("peck");
		words.add("mint");
		words.add("lunch");
		words.add("pot");
		words.add("rake");
		words.add("flawless");
		words.add("periodic");
		words.add("quack");
		words.add("voyage");
		words.add("pie");
		words.add("friction");
		words.add("weak");
		words.add("snore");
		words.add("quiet");
		words.add("pretty");
		words.add("aunt");
		words.add("guide");
		words.add("debt");
		words.add("water");
		words.add("familiar");
		words.add("elated");
		words.add("horse");
		words.add("sky");
		words.add("color");
		words.add("bit");
		words.add("pretend");
		words.add("gray");
		words.add("wasteful");
		words.add("adamant");
		words.add("night");
		words.add("search");
		words.add("judge");
		words.add("lie");
		words.add("sparkle");
		words.add("vagabond");
		words.add("rich");
		words.add("numerous");
		words.add("satisfying");
		words.add("turkey");
		words.add("hate");
		words.add("noisy");
		words.add("prose");
		words.add("pet");
		words.add("tent");
		words.add("crate");
		words.add("wacky");
		words.add("trashy");
		words.add("ruin");
		words.add("aware");
		words.add("secretive");
		words.add("apathetic");
		words.add("teeny-tiny");
		words.add("explode");
		words.add("lacking");
		words.add("man");
		words.add("alleged");
		return words;
	}

}
