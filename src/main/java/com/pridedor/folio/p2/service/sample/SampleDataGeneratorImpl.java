/*
 * Builds a complete demo folio from scratch: it checks the creator's rights, creates a Jira
 * project seeded with issues from a bundled JSON resource, adds three project versions, and then
 * creates a folio linked to that project. The folio is then filled with budget, actual,
 * planned-revenue and revenue expenses, team members with consulting revenue, and budgeted
 * positions. Everything hangs off createSample, which must run the steps in order: later steps
 * need the project id, the created folio, and the member count returned by populateTeam. Only the
 * project is removed when a step fails; after the folio exists, no step removes what was already
 * written.
 */
package com.pridedor.folio.p2.service.sample;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.exception.CreateException;
import com.atlassian.jira.project.version.Version;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.plugin.PluginAccessor;
import com.google.common.collect.Lists;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.comment.CommentLvl;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.expense.MonthlyBy;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.CommentService;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.FolioEditService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.api.PermissionService;
import com.pridedor.folio.service.api.SampleDataGenerator;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.service.folio.FolioFactory;
import com.pridedor.folio.service.sample.JiraRest;
import com.pridedor.folio.service.team.TempoTeamRoleService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.folio.ExpenseEditEntry;
import com.pridedor.folio.web.rest.folio.FolioListEntry;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;
import com.pridedor.folio.web.rest.folio.comment.CommentEntry;
import com.pridedor.folio.web.rest.folio.team.AllocationEntry;
import com.pridedor.platform.api.project.TempoProject;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.role.TeamRole;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Every populate and add helper takes the folio owner ("lead") as the acting user, and most writes
 * go through lead.sudo(). The created data therefore carries the owner as reporter even when
 * someone else asked for the sample.
 */
public class SampleDataGeneratorImpl extends AbstractLoggable implements SampleDataGenerator {
    /**
     * Currency given to the new folio; expenses later read the currency back from the folio rather
     * than from this constant.
     */
    private static final String DEFAULT_CURRENCY = "USD";
    /**
     * Classpath path of the issue definitions, resolved inside the plugin's own resources by
     * getJsonStringFromFile.
     */
    private static final String SAMPLEDATA_FILE = "sampledata/folio.json";

    @Autowired private JIRAService jiraService;
    @Autowired private PermissionService permissionService;
    @Autowired private GlobalConfigurationService globalConfigurationService;
    @Autowired private FolioUserService folioUserService;
    @Autowired private UserRepository userRepository;
    @Autowired private FolioFactory folioFactory;
    @Autowired private FolioService folioService;
    @Autowired private FolioEditService folioEditService;
    @Autowired private CommentService commentService;
    @Autowired private ExpenseService expenseService;
    @Autowired private TeamService teamService;
    @Autowired private PluginAccessor pluginAccessor;
    /**
     * Used both to turn LocalDate values into the string form the REST entry objects expect and to
     * stamp comment creation dates.
     */
    @Autowired private DateFormattingService datePickerHelper;
    @Autowired private VersionManager versionManager;
    @Autowired private TempoTeamRoleService tempoTeamRoleService;
    /**
     * Creates the sample project's issues from the JSON text, dated relative to the folio start
     * date.
     */
    @Autowired private JiraRest jiraRest;

    /**
     * Returns a failed outcome carrying the first error met: the permission or leader check,
     * project setup, folio creation, folio lookup, or default-folio lookup. Otherwise it returns
     * the list entry of the reloaded folio, built with the default folio's custom fields.
     */
    @Override
    public ServiceOutcome<FolioListEntry> createSample(final FolioUser creator, final String projectName, final String projectKey, final String leaderUserKey) {
        final I18n i18n = creator.getI18n();

        // The leader key may not resolve to a user; that null owner is caught by
        // assertUserCanCreateProject before any use.
        FolioUser owner = folioUserService.getFolioUser(leaderUserKey);
        ErrorCollection errorCollection = assertUserCanCreateProject(creator, owner);
        if (errorCollection.hasAnyErrors()) return ServiceOutcomeImpl.from(errorCollection, null);

        // Project, issues and their rollback all happen inside createSampleData, so a failure here
        // leaves no project behind.
        ServiceOutcome<TempoProject>  projectOutcome = createSampleData(projectKey, projectName, owner, creator,SAMPLEDATA_FILE);
        if (!projectOutcome.isValid()) return ServiceOutcomeImpl.from(projectOutcome.getErrorCollection(), null);

        // Versions are added only after the project and its issues exist; version failures are
        // swallowed inside addVersions and never fail the sample.
        addVersions(owner, projectOutcome.getReturnedValue());

        // The folio window runs from today minus 100 days to today plus 160 days, so with today as
        // the 100th day about 100 days are already past and actual expenses can fall in the past.
        // The only linked project is the one just created.
        FolioRequestEntry requestEntry = new FolioRequestEntry();
        requestEntry.ownerUserKey = leaderUserKey;
        requestEntry.name = i18n.getText("kt.folio.create.sample.name", projectName);
        requestEntry.startDate = datePickerHelper.parseDateToString(getStartDate());
        requestEntry.endDate = datePickerHelper.parseDateToString(getEndDate());
        requestEntry.description = i18n.getText("kt.folio.create.sample.desc");
        requestEntry.currencyCode = DEFAULT_CURRENCY;
        requestEntry.projectIds = new HashSet<>();
        requestEntry.projectIds.add(String.valueOf(projectOutcome.getReturnedValue().getId()));
        // Fixed folio settings for the demo; JIRA and Tempo sync and user rates are left off, so
        // nothing external overwrites the generated team and expense data.
        requestEntry.tolerance = 10D;
        requestEntry.contingency = 5D;
        requestEntry.reserve = 20D;
        requestEntry.withEarned = true;
        requestEntry.withRevenue = true;
        requestEntry.isSynchedWithJIRA = false;
        requestEntry.isSynchedWithTempo = false;
        requestEntry.isApplyingUserRates = false;
        requestEntry.allProgressivelyEarned = true;

        // The folio is created as the creator, then re-read by id because the populate helpers
        // need the full Folio model, not the list entry.
        ServiceOutcome<FolioListEntry> folioEntry = folioService.createPublic(creator, requestEntry);
        if (!folioEntry.isValid()) return ServiceOutcomeImpl.from(folioEntry.getErrorCollection(), null);

        ServiceOutcome<Folio> getFolioOutcome = folioService.getFolio(creator, folioEntry.getReturnedValue().id);
        if (!getFolioOutcome.isValid()) return ServiceOutcomeImpl.from(getFolioOutcome.getErrorCollection(), null);
        Folio folio = getFolioOutcome.getReturnedValue();
        // When the owner and creator differ, addReadRight is called with the owner as the acting
        // user and the creator's key as the target.
        if (!owner.getUserKey().equals(creator.getUserKey())) {
            folioEditService.addReadRight(owner, folio, creator.getUserKey());
        }
        // Called after the folio and any added read right exist, so the creator's cached
        // permissions do not predate them.
        creator.flushPermissions();

        // The summary comment is dated by aComment at folio start plus 40 days, not at the time of
        // the call.
        commentService.addComment(owner, folio, aComment(folio, CommentType.SUMMARY, CommentLvl.WARNING, i18n.getText("kt.sample.comment.summary")));

        // The four calls differ only in the actual and revenue flags they pass to addExpense:
        // budget uses false/false, actual true/false, planned false/true and revenue true/true.
        populateBudget(owner, folio);
        populateActual(owner, folio);
        populatePlanned(owner, folio);
        populateRevenue(owner, folio);

        // The same role set is passed to both team and position population; both read the first
        // and last roles from it, so the list must hold at least one role.
        TempoTeamRoles roles = tempoTeamRoleService.getTempoTeamRoles(owner);
        // populateTeam returns one more than the number of non-owner members it added, and
        // populatePositions uses that number to size its loop.
        int membersCount = populateTeam(owner, folio, roles);
        populatePositions(owner, folio, membersCount, roles);

        // A failure here returns an error even though the folio and all its data have already been
        // created.
        ServiceOutcome<Folio> defaultFolioOutcome = globalConfigurationService.getDefaultFolio(owner);
        if (!defaultFolioOutcome.isValid()) return ServiceOutcomeImpl.from(defaultFolioOutcome.getErrorCollection(), null);
        Folio defaultFolio = defaultFolioOutcome.getReturnedValue();
        // Re-read after population so the returned entry reflects the added expenses and team; the
        // outcome is used directly without a validity check.
        ServiceOutcome<Folio> reloadedFolio = folioService.getFolio(creator, folioEntry.getReturnedValue().id);
        return ServiceOutcomeImpl.ok(folioFactory.buildFolioListEntry(creator, reloadedFolio.getReturnedValue(), defaultFolio.getFolioCustomFields()));
    }

    /**
     * Example: if today is day 0, the folio ends on day 160 and starts on day -100, a 260-day
     * window.
     */
    private LocalDate getEndDate() {
        return TimeUtils.today().plusDays(160);
    }

    /**
     * Also passed to jiraRest when creating issues, so issue dates and the folio window share the
     * same origin.
     */
    private LocalDate getStartDate() {
        return TimeUtils.today().minusDays(100);
    }

    /**
     * Planned budget lines (actual=false, revenue=false). Items with a count of 12 are amortized
     * over 12 occurrences, while ONCE items with 0 get a single occurrence.
     */
    private void populateBudget(FolioUser lead, Folio folio) {
        // Monthly with no end date and no count, so it repeats with no end or count set; only the
        // start date is fixed.
        addExpense(lead, folio, ExpenseCategory.OPEX, "rent",               "rent",           2800.00, Frequency.MONTHLY, folio.getStartDate(),null,0,false,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "conference1",    2500.00, Frequency.ONCE, TimeUtils.today().minusDays(40),null,0,false,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "conference2",    2000.00, Frequency.ONCE, TimeUtils.today().minusDays(40),null,0,false,false);
        // The 12 here makes addExpense mark the line amortized and set occurrences to 12.
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation",  1000.00, Frequency.MONTHLY, folio.getStartDate(),null,12,false,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "licensing",          "jira",           4000.00, Frequency.ONCE, folio.getStartDate(),null,0,false,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "licensing",          "confluence",     4000.00, Frequency.ONCE, folio.getStartDate(),null,0,false,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "licensing",          "folio",          2000.00, Frequency.ONCE, folio.getStartDate(),null,0,false,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "advertising",        "web",           10000.00, Frequency.MONTHLY, folio.getStartDate(),null,12,false,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "advertising",        "magazine",         500.00, Frequency.MONTHLY, folio.getStartDate(),null,0,false,false);

        // CAPEX lines with 12 occurrences: for example, 30000 monthly over 12 occurrences is
        // stored as an amortized recurrence of 12.
        addExpense(lead, folio, ExpenseCategory.CAPEX, "equipment",         "furniture",     30000.00, Frequency.MONTHLY, folio.getStartDate(),null,12,false,false);
        addExpense(lead, folio, ExpenseCategory.CAPEX, "equipment",         "computer",      40000.00, Frequency.MONTHLY, folio.getStartDate(),null,12,false,false);
        addExpense(lead, folio, ExpenseCategory.CAPEX, "legal",             "patents",        2000.00, Frequency.ONCE, folio.getStartDate(),null,0,false,false);
        addExpense(lead, folio, ExpenseCategory.CAPEX, "legal",             "copyrights",     3000.00, Frequency.ONCE, folio.getStartDate(),null,0,false,false);

        // FINEX lines are open-ended monthly charges starting at the folio start.
        addExpense(lead, folio, ExpenseCategory.FINEX, "loan",              "credit1",         500.00, Frequency.MONTHLY,folio.getStartDate(),null,0,false,false);
        addExpense(lead, folio, ExpenseCategory.FINEX, "loan",              "credit2",         160.00, Frequency.MONTHLY,folio.getStartDate(),null,0,false,false);
    }

    /**
     * Actual spending (actual=true, revenue=false), meant to be compared against populateBudget;
     * names and types reuse the same i18n keys where the item matches a budget line.
     */
    private void populateActual(FolioUser lead, Folio folio) {
        // The two rent entries meet without overlap. Example: with a start of 10 March, the first
        // runs to 9 May at 2750 and the second starts 10 May at 2800.
        addExpense(lead, folio, ExpenseCategory.OPEX, "rent",               "rent",           2750.00, Frequency.MONTHLY, folio.getStartDate(),folio.getStartDate().plusMonths(2).minusDays(1),0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rent",               "rent",           2800.00, Frequency.MONTHLY, folio.getStartDate().plusMonths(2),null,0,true,false);

        // One-off costs are dated by offsets from today, from 90 days back up to today, so all of
        // them fall inside the folio window that began 100 days ago.
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "conference1.plane",    1200.00, Frequency.ONCE, TimeUtils.today().minusDays(40),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "conference1.hotel",     825.75, Frequency.ONCE, TimeUtils.today().minusDays(40),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "conference1.beer",      325.00, Frequency.ONCE, TimeUtils.today().minusDays(40),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation1",        233.77, Frequency.ONCE, TimeUtils.today().minusDays(90),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation2",        132.00, Frequency.ONCE, TimeUtils.today().minusDays(87),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation3",       800.00,  Frequency.ONCE, TimeUtils.today().minusDays(80),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation4",       335.00,  Frequency.ONCE, TimeUtils.today().minusDays(76),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation5",        76.22, Frequency.ONCE, TimeUtils.today().minusDays(72),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation6",        15.50, Frequency.ONCE, TimeUtils.today().minusDays(72),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation7",      1100.00, Frequency.ONCE, TimeUtils.today().minusDays(55),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation8",       322.00, Frequency.ONCE, TimeUtils.today().minusDays(52),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation9",       154.00, Frequency.ONCE, TimeUtils.today().minusDays(30),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation10",      155.00, Frequency.ONCE, TimeUtils.today().minusDays(28),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation11",      235.00, Frequency.ONCE, TimeUtils.today().minusDays(22),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation12",       37.75, Frequency.ONCE, TimeUtils.today().minusDays(12),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation13",      908.00, Frequency.ONCE, TimeUtils.today().minusDays(8),null,0,true,false);
        // The key suffix jumps from 13 to 15, so this line needs the i18n entries for
        // accommodation15 to exist.
        addExpense(lead, folio, ExpenseCategory.OPEX, "rep",                "accommodation15",      432.00, Frequency.ONCE, TimeUtils.today(),null,0,true,false);

        addExpense(lead, folio, ExpenseCategory.OPEX, "licensing",          "jira",           4000.00, Frequency.ONCE, folio.getStartDate(),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "licensing",          "confluence",     4000.00, Frequency.ONCE, TimeUtils.today().minusDays(20),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.OPEX, "licensing",          "folio",          2000.00, Frequency.ONCE, folio.getStartDate(),null,0,true,false);

        // Actual CAPEX purchases amortized over 12 occurrences, several starting recently so that
        // part of their cost lies ahead of today.
        addExpense(lead, folio, ExpenseCategory.CAPEX, "equipment",         "furniture1",    23500.00, Frequency.MONTHLY, TimeUtils.today().minusDays(10),null,12,true,false);
        addExpense(lead, folio, ExpenseCategory.CAPEX, "equipment",         "furniture2",    12000.00, Frequency.MONTHLY, TimeUtils.today().minusDays(15),null,12,true,false);
        addExpense(lead, folio, ExpenseCategory.CAPEX, "equipment",         "computer1",     12000.00, Frequency.MONTHLY, folio.getStartDate(),null,12,true,false);
        addExpense(lead, folio, ExpenseCategory.CAPEX, "equipment",         "computer2",     13000.00, Frequency.MONTHLY, TimeUtils.today().minusDays(25),null,12,true,false);
        addExpense(lead, folio, ExpenseCategory.CAPEX, "equipment",         "computer3",      2000.00, Frequency.MONTHLY, TimeUtils.today().minusDays(30),null,12,true,false);

        addExpense(lead, folio, ExpenseCategory.CAPEX, "legal",             "patents",        1820.00, Frequency.ONCE, TimeUtils.today().minusDays(7),null,0,true,false);
        addExpense(lead, folio, ExpenseCategory.CAPEX, "legal",             "copyrights",     3000.00, Frequency.ONCE, TimeUtils.today().minusDays(27),null,0,true,false);

        addExpense(lead, folio, ExpenseCategory.FINEX, "loan",              "credit1",         520.00, Frequency.MONTHLY,folio.getStartDate(),null,0,true,false);
    }

    /**
     * Planned revenue (actual=false, revenue=true): two monthly lines for the first two months of
     * the folio, then an open-ended line from the third month on.
     */
    private void populatePlanned(FolioUser lead, Folio folio) {
        // The end date is start plus two months minus one day, the day before the line at 218
        // begins, so the periods do not overlap.
        addExpense(lead, folio, ExpenseCategory.OPEX, "sales",              "licenses",      3500.00, Frequency.MONTHLY, folio.getStartDate(), folio.getStartDate().plusMonths(2).minusDays(1),0, false, true);
        addExpense(lead, folio, ExpenseCategory.OPEX, "sales",              "tshirt",         150.00, Frequency.MONTHLY, folio.getStartDate(), folio.getStartDate().plusMonths(2).minusDays(1),0, false, true);
        addExpense(lead, folio, ExpenseCategory.CAPEX, "rent",              "rent",          1200.00, Frequency.MONTHLY, folio.getStartDate().plusMonths(2),null,0, false, true);
    }

    /**
     * Actual revenue (actual=true, revenue=true) with the same dates as populatePlanned but
     * different amounts, for example licenses 3000 against 3500 planned.
     */
    private void populateRevenue(FolioUser lead, Folio folio) {
        addExpense(lead, folio, ExpenseCategory.OPEX, "sales",              "licenses",      3000.00, Frequency.MONTHLY, folio.getStartDate(), folio.getStartDate().plusMonths(2).minusDays(1),0,true, true);
        addExpense(lead, folio, ExpenseCategory.OPEX, "sales",              "tshirt",         200.00, Frequency.MONTHLY, folio.getStartDate(), folio.getStartDate().plusMonths(2).minusDays(1),0,true, true);
        addExpense(lead, folio, ExpenseCategory.CAPEX, "rent",              "rent",          1200.00, Frequency.MONTHLY, folio.getStartDate().plusMonths(2),null,0,true,true);
    }

    /**
     * Adds the owner as a member with two consulting revenue lines, one unassigned member, and,
     * for every user in the fetched batch other than the owner, a member plus a consulting revenue
     * line.
     */
    private int populateTeam(FolioUser lead, Folio folio, TempoTeamRoles roles) {
        // Starts at 1 so it doubles as the suffix of the i18n keys; after the loop it is one more
        // than the members added. Example: 6 users including the owner gives 5 members and a
        // return value of 6.
        int count = 1;
        // The sample team is drawn from this batch of existing users and not from project
        // membership.
        Collection<TempoUser> users = userRepository.getUsers(0, 6);

        // Picks three roles by position. Example: with 4 roles, role1 is index 0, role2 index 3
        // and role3 index 1; with 2 roles, role3 falls back to index 0 and equals role1; with 1
        // role, all three are the same. An empty list makes get(0) throw.
        List<TeamRole> allRoles = roles.list();
        TeamRole role1 = allRoles.get(0);
        TeamRole role2 = allRoles.get(allRoles.size()-1);
        TeamRole role3 = allRoles.get(allRoles.size() > 2 ? 1 : 0);

        // The owner is a member at 45 plus two consulting lines, weighted 45 and 55, under the
        // first and last roles.
        addMember(lead, folio, role1.getName(), "kt.sample.member.admin.desc", lead,45.0,folio.getStartDate(), roles);
        addConsulting(lead, folio, role1.getName(), "kt.sample.member.admin.desc2", lead,50.0,folio.getStartDate(), BigDecimal.valueOf(45), roles);
        addConsulting(lead, folio, role2.getName(), "kt.sample.member.admin.desc3", lead,55.0,folio.getStartDate(), BigDecimal.valueOf(55), roles);

        // The role is looked up by the title "web" in the role set, and the type key is built from
        // the same title inside addUnassignedMember.
        addUnassignedMember(lead,folio,"web","kt.sample.member.unassigned.desc",50.0,folio.getStartDate(), roles);

        // Users are compared by Tempo key so that the owner, already added above, is not added
        // twice.
        for(TempoUser user : users) {
            if (!user.getKey().equals(lead.getTempoUser().getKey())) {
                FolioUser memberAsFolioUser = folioUserService.getFolioUser(user);
                addMember(lead, folio, role3.getName(), "kt.sample.member.dev.desc." + count, memberAsFolioUser,35.0,folio.getStartDate(), roles);
                addConsulting(lead, folio, role3.getName(), "kt.sample.member.rev.desc." + count, memberAsFolioUser, 45.0,folio.getStartDate(), BigDecimal.valueOf(100), roles);
                count++;
            }
        }

        // Returned count feeds populatePositions, which creates positions numbered 1 to count plus
        // one more flat position.
        return count;
    }

    /**
     * For each i from 1 to count, adds a budgeted position and a planned consulting position, both
     * keyed "dev"+i, followed by one flat position keyed "dev"+(count+1). Example: count 6 creates
     * dev1..dev6 twice each, plus dev7, so i18n keys for all of them are needed.
     */
    private void populatePositions(FolioUser lead, Folio folio, int count, TempoTeamRoles roles) {
        List<TeamRole> allRoles = roles.list();
        TeamRole role1 = allRoles.get(0);
        TeamRole role2 = allRoles.get(allRoles.size()-1);
        // The scrum master position uses the first role and starts at the folio start date.
        addBudgetedPosition(lead, folio, role1.getName(), "scrummaster", 40.0, folio.getStartDate(), roles);

        for (int i = 1; i <= count; i++) {
            // Because * and % bind left to right, 20*i%2 is (20*i)%2, which is 0 for every i. Each
            // of these start dates is therefore today minus 100 days, the same day as the folio
            // start.
            addBudgetedPosition(lead, folio, role2.getName(), "dev"+i, 50.0, TimeUtils.today().minusDays(100-(20*i%2)), roles);
            addPlannedConsulting(lead, folio, role2.getName(), "dev"+i, 40.0, TimeUtils.today().minusDays(100-(20*i%2)), roles);
        }
        // The flat variant's wage has no end date, unlike addBudgetedPosition, where the wage ends
        // with the folio.
        addFlatBudgetedPosition(lead, folio, role2.getName(), "dev"+(count+1), 50.0,TimeUtils.today().minusDays(100-(20*(count+1)%2)), roles);
    }

    /**
     * The permission check runs first and returns early, so a missing leader is reported only when
     * the creator may create projects. Both errors use the FORBIDDEN reason.
     */
    private ErrorCollection assertUserCanCreateProject(FolioUser user, FolioUser leader) {
        final I18n i18n = user.getI18n();
        ErrorCollection errors = new SimpleErrorCollection();

        if (!permissionService.canCreateProject(user)) {
            errors.addErrorMessage(i18n.getText("kt.sample.error.project.not_permitted"), ErrorCollection.Reason.FORBIDDEN);
            return errors;
        }

        if (leader == null) {
            errors.addErrorMessage(i18n.getText("kt.sample.error.project.leader.not_found"), ErrorCollection.Reason.FORBIDDEN);
        }

        return errors;
    }

    /**
     * Turns one sample line into an ExpenseEditEntry. type and name are suffixes of i18n keys:
     * type "rep" reads "kt.sample.budget.rep", and name "conference1" reads
     * "kt.sample.budget.conference1.name" and ".desc". The owner, looked up from the folio, is
     * recorded as reporter.
     */
    private void addExpense(FolioUser lead, Folio folio, ExpenseCategory category, String type, String name, double amount, Frequency frequency, LocalDate startDate, LocalDate endDate, int occurrences, boolean actual, boolean revenue) {
        final I18n i18n = lead.getI18n();

        ExpenseEditEntry expense = new ExpenseEditEntry(i18n);
        // The category goes in twice: as an enum entry on the expense and as a separate argument
        // to addExpense on the service.
        expense.category = LocalizedEnumEntry.create(category.name());
        expense.type = i18n.getText("kt.sample.budget." + type);
        expense.setAmount(BigDecimal.valueOf(amount));
        expense.currencyCode = folio.getCurrencyCode();
        expense.name = i18n.getText("kt.sample.budget." + name+".name");
        expense.description = i18n.getText("kt.sample.budget." + name+".desc");
        expense.reporter = UserEntry.create(folioUserService.getFolioUser(folio.getOwnerUserKey()));
        expense.actual = actual;
        expense.revenue = revenue;
        expense.recurrence = new RecurrenceEntry();
        expense.recurrence.frequency = LocalizedEnumEntry.create(frequency.name());

        // Monthly lines recur by day of month, so the start date's day fixes the charge day each
        // month.
        if (frequency.equals(Frequency.MONTHLY)) {
            expense.recurrence.recurrenceBy = LocalizedEnumEntry.create(MonthlyBy.DAY_OF_MONTH.name());
        } else if (frequency.equals(Frequency.WEEKLY)) {
            expense.recurrence.recurrenceOn = new int[] { 2, 3, 4 };
        } else if (frequency.equals(Frequency.ONCE)) {
            // ONCE gets a single occurrence unless a positive count below replaces it.
            expense.recurrence.occurrences = 1;
        }
        // A positive count overrides the occurrence set above and marks the line amortized.
        // Example: furniture passes 12, giving amortized=true and 12 occurrences.
        if (occurrences>0)  {
            expense.amortized = true;
            expense.recurrence.occurrences = occurrences;
        }

        expense.recurrence.startDate = datePickerHelper.parseDateToString(startDate);
        // A null end date leaves the recurrence open-ended; only the start is always set.
        if (endDate != null) {
            expense.recurrence.endDate = datePickerHelper.parseDateToString(endDate);
        }

        // The localized type is passed to the service again alongside the entry.
        expenseService.addExpense(lead.sudo(), folio, category, i18n.getText("kt.sample.budget." + type), expense);
    }

    /**
     * Budgeted (not actual) position with no named member. Its wage and its 100% allocation both
     * run from startDate to the folio end. The role is resolved by name from the role set passed
     * in.
     */
    private void addBudgetedPosition(FolioUser lead, Folio folio, String title, String name, double amount, LocalDate startDate, TempoTeamRoles roles) {
        final I18n i18n = lead.getI18n();
        PositionEditEntry dev = new PositionEditEntry(i18n);
        dev.name = i18n.getText("kt.sample.position." + name);
        dev.description = i18n.getText("kt.sample.position." + name+".desc");
        dev.reporter = UserEntry.create(folioUserService.getFolioUser(folio.getOwnerUserKey()));

        // getTeamRole receives a role name taken from the same set, so the lookup matches an
        // existing role; both its name and id go on the entry.
        TeamRole role = roles.getTeamRole(title);
        dev.type = role.getName();
        dev.teamRoleId = role.getId();

        // A single wage period; the wage amount is the per-position rate given by the caller, for
        // example 50.0 for developers.
        List<WageEntry> devWages = Lists.newArrayList();
        WageEntry devWage = new WageEntry();
        devWage.setWage(BigDecimal.valueOf(amount));
        devWage.startDate = datePickerHelper.parseDateToString(startDate);
        devWage.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        devWages.add(devWage);
        dev.setWages(devWages);

        // The allocation copies the wage's already-formatted start string, so the two stay on the
        // same day.
        List<AllocationEntry> devAllocations = Lists.newArrayList();
        AllocationEntry devAllocation = new AllocationEntry();
        devAllocation.weight = new BigDecimal("100.00");
        devAllocation.folioName = folio.getName();
        devAllocation.startDate = devWage.startDate;
        devAllocation.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        devAllocations.add(devAllocation);
        dev.setAllocations(devAllocations);

        expenseService.addPosition(lead.sudo(), folio, dev);
    }
    
    /**
     * Matches addBudgetedPosition except that revenue is true and the text comes from
     * "kt.sample.planned." keys, making the position a planned revenue line.
     */
    private void addPlannedConsulting(FolioUser lead, Folio folio, String title, String name, double amount, LocalDate startDate, TempoTeamRoles roles) {
        final I18n i18n = lead.getI18n();
        PositionEditEntry dev = new PositionEditEntry(i18n);
        dev.name = i18n.getText("kt.sample.planned." + name);
        dev.description = i18n.getText("kt.sample.planned." + name+".desc");
        dev.reporter = UserEntry.create(folioUserService.getFolioUser(folio.getOwnerUserKey()));
        // With actual left unset, this becomes planned revenue rather than earned revenue.
        dev.revenue = true;

        TeamRole role = roles.getTeamRole(title);
        dev.type = role.getName();
        dev.teamRoleId = role.getId();

        List<WageEntry> devWages = Lists.newArrayList();
        WageEntry devWage = new WageEntry();
        devWage.setWage(BigDecimal.valueOf(amount));
        devWage.startDate = datePickerHelper.parseDateToString(startDate);
        devWage.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        devWages.add(devWage);
        dev.setWages(devWages);

        List<AllocationEntry> devAllocations = Lists.newArrayList();
        AllocationEntry devAllocation = new AllocationEntry();
        devAllocation.weight = new BigDecimal("100.00");
        devAllocation.folioName = folio.getName();
        devAllocation.startDate = devWage.startDate;
        devAllocation.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        devAllocations.add(devAllocation);
        dev.setAllocations(devAllocations);

        expenseService.addPosition(lead.sudo(), folio, dev);
    }

    /**
     * Same as addBudgetedPosition except that the wage has no end date; only the allocation is
     * bounded by the folio end.
     */
    private void addFlatBudgetedPosition(FolioUser lead, Folio folio, String title, String name, double amount,  LocalDate startDate, TempoTeamRoles roles) {
        final I18n i18n = lead.getI18n();
        PositionEditEntry dev = new PositionEditEntry(i18n);
        dev.name = i18n.getText("kt.sample.position." + name);
        dev.description = i18n.getText("kt.sample.position." + name+".desc");
        dev.reporter = UserEntry.create(folioUserService.getFolioUser(folio.getOwnerUserKey()));

        TeamRole role = roles.getTeamRole(title);
        dev.type = role.getName();
        dev.teamRoleId = role.getId();

        List<WageEntry> devWages = Lists.newArrayList();
        WageEntry devWage = new WageEntry();
        devWage.setWage(BigDecimal.valueOf(amount));
        devWage.startDate = datePickerHelper.parseDateToString(startDate);
        devWages.add(devWage);
        dev.setWages(devWages);

        // The allocation still ends at the folio end even though the wage is open-ended.
        List<AllocationEntry> devAllocations = Lists.newArrayList();
        AllocationEntry devAllocation = new AllocationEntry();
        devAllocation.weight = new BigDecimal("100.00");
        devAllocation.folioName = folio.getName();
        devAllocation.startDate = devWage.startDate;
        devAllocation.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        devAllocations.add(devAllocation);
        dev.setAllocations(devAllocations);

        expenseService.addPosition(lead.sudo(), folio, dev);
    }

    /**
     * Adds a named user as an actual team member. The wage is open-ended, while the 100%
     * allocation ends with the folio. The entry goes through teamService with the lead itself, not
     * lead.sudo().
     */
    private void addMember(FolioUser lead, Folio folio, String title, String desc, FolioUser member, double amount, LocalDate startDate, TempoTeamRoles roles) {
        final I18n i18n = lead.getI18n();
        PositionEditEntry dev = new PositionEditEntry(i18n);
        dev.description = i18n.getText(desc);
        // The member entry is built from the user's key, name and display name, and the remaining
        // arguments are fixed.
        dev.setMember(UserEntry.create(member.getUserKey(), member.getUserName(), member.getDisplayName(), null, false, true));
        dev.reporter = UserEntry.create(folioUserService.getFolioUser(folio.getOwnerUserKey()));
        // actual marks this as a real team cost rather than a budgeted position.
        dev.actual = true;

        TeamRole role = roles.getTeamRole(title);
        dev.type = role.getName();
        dev.teamRoleId = role.getId();

        List<WageEntry> devWages = Lists.newArrayList();
        WageEntry devWage = new WageEntry();
        devWage.setWage(BigDecimal.valueOf(amount));
        devWage.startDate = datePickerHelper.parseDateToString(startDate);
        devWages.add(devWage);
        dev.setWages(devWages);

        List<AllocationEntry> devAllocations = Lists.newArrayList();
        AllocationEntry devAllocation = new AllocationEntry();
        devAllocation.weight = new BigDecimal("100.00");
        devAllocation.folioName = folio.getName();
        devAllocation.startDate = devWage.startDate;
        devAllocation.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        devAllocations.add(devAllocation);
        dev.setAllocations(devAllocations);

        // Unlike the position helpers, this call goes to the team service, not the expense
        // service.
        teamService.addTeamMember(lead, folio, dev);
    }

    /**
     * Records consulting revenue for a named user. It is flagged both actual and revenue, and the
     * wage runs to the folio end. Unlike the other helpers, the allocation weight comes from the
     * caller: 45 or 55 for the owner's two lines and 100 for other members.
     */
    private void addConsulting(FolioUser lead, Folio folio, String title, String desc, FolioUser member, double amount, LocalDate startDate, BigDecimal weight, TempoTeamRoles roles) {
        final I18n i18n = lead.getI18n();
        PositionEditEntry dev = new PositionEditEntry(i18n);
        dev.description = i18n.getText(desc);
        dev.setMember(UserEntry.create(member.getUserKey(), member.getUserName(), member.getDisplayName(), null, false, true));
        dev.reporter = UserEntry.create(folioUserService.getFolioUser(folio.getOwnerUserKey()));
        dev.actual = true;
        dev.revenue = true;

        TeamRole role = roles.getTeamRole(title);
        dev.type = role.getName();
        dev.teamRoleId = role.getId();

        List<WageEntry> devWages = Lists.newArrayList();
        WageEntry devWage = new WageEntry();
        devWage.setWage(BigDecimal.valueOf(amount));
        devWage.startDate = datePickerHelper.parseDateToString(startDate);
        devWage.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        devWages.add(devWage);
        dev.setWages(devWages);

        List<AllocationEntry> devAllocations = Lists.newArrayList();
        AllocationEntry devAllocation = new AllocationEntry();
        // The weight is taken as passed, so the owner's two consulting lines can split 45 and 55.
        devAllocation.weight = weight;
        devAllocation.folioName = folio.getName();
        devAllocation.startDate = devWage.startDate;
        devAllocation.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        devAllocations.add(devAllocation);
        dev.setAllocations(devAllocations);

        // Consulting lines go through a separate revenue call on the expense service.
        expenseService.addConsultingRevenue(lead.sudo(), folio, dev);
    }

    /**
     * Adds a team slot held by a placeholder user whose key and name both come from the localized
     * "unassigned" text. The rest mirrors addMember: an open-ended wage, a 100% allocation to the
     * folio end, and submission through teamService.
     */
    private void addUnassignedMember(FolioUser lead, Folio folio, String title, String desc, double amount, LocalDate startDate, TempoTeamRoles roles) {
        final I18n i18n = lead.getI18n();
        PositionEditEntry unassigned = new PositionEditEntry(i18n);
        unassigned.type = i18n.getText("kt.sample.position." + title);
        unassigned.description = i18n.getText(desc);
        // The same localized string serves as both key and username of the placeholder member.
        String unassignedUsername = i18n.getText("unassigned");
        unassigned.setMember(UserEntry.create(unassignedUsername, unassignedUsername, i18n.getText("kt.folio.unassigned"), null, false, true));
        unassigned.reporter = UserEntry.create(folioUserService.getFolioUser(folio.getOwnerUserKey()));
        unassigned.actual = true;

        // The role lookup uses the raw title ("web"), and its name replaces the localized type set
        // a few lines earlier.
        TeamRole role = roles.getTeamRole(title);
        unassigned.type = role.getName();
        unassigned.teamRoleId = role.getId();

        List<WageEntry> unassignedWages = Lists.newArrayList();
        WageEntry unassignedWage = new WageEntry();
        unassignedWage.setWage(BigDecimal.valueOf(amount));
        unassignedWage.startDate = datePickerHelper.parseDateToString(startDate);
        unassignedWages.add(unassignedWage);
        unassigned.setWages(unassignedWages);

        List<AllocationEntry> unassignedAllocations = Lists.newArrayList();
        AllocationEntry unassignedAllocation = new AllocationEntry();
        unassignedAllocation.weight = new BigDecimal("100.00");
        unassignedAllocation.folioName = folio.getName();
        unassignedAllocation.startDate = unassignedWage.startDate;
        unassignedAllocation.endDate = datePickerHelper.parseDateToString(folio.getEndDate());
        unassignedAllocations.add(unassignedAllocation);
        unassigned.setAllocations(unassignedAllocations);

        teamService.addTeamMember(lead, folio, unassigned);
    }

    /**
     * Creates the project with the leader's username, checks that the creator may create issues in
     * it, loads the JSON, and creates the issues. If any step after the project exists fails, the
     * project is deleted before the error is returned, so callers never receive a half-built
     * project.
     */
    private ServiceOutcome<TempoProject> createSampleData(String projectKey, String projectName, final FolioUser lead, final FolioUser creator, String jsonName) {
        // The project is created as the creator, even though the lead becomes the project leader.
        ServiceOutcome<TempoProject> projectOutcome = jiraService.createSampleProject(creator, projectKey, projectName, lead.getUserName());
        if (!projectOutcome.isValid()) {
            return ServiceOutcomeImpl.from(projectOutcome.getErrorCollection(), null);
        }
        final TempoProject sampleProject = projectOutcome.get();

        // Checked only after the project exists, because the permission is per project; a denial
        // therefore triggers removeProject.
        if (!permissionService.canCreateProjectIssues(creator.getTempoUser(), sampleProject)) {
            ErrorCollection errors = new SimpleErrorCollection();
            errors.addErrorMessage(creator.getI18n().getText("kt.sample.error.project.issue.creation.not_permitted"), ErrorCollection.Reason.FORBIDDEN);
            removeProject(creator, sampleProject);
            return ServiceOutcomeImpl.from(errors);
        }

        // The resource is read after project creation, so a missing or unreadable file also causes
        // the project to be deleted.
        ServiceOutcome<String> jsonOutcome = getJsonStringFromFile(creator, jsonName);
        if (!jsonOutcome.isValid()) {
            removeProject(creator, sampleProject);
            return ServiceOutcomeImpl.from(jsonOutcome.getErrorCollection(), null);
        }

        TempoProject project = projectOutcome.getReturnedValue();

        // Issues are created under the lead and dated from getStartDate(), the same origin
        // createSample uses for the folio start.
        ServiceOutcome<String> projectIssues = jiraRest.createProjectIssues(project.getKey(), lead, getStartDate(), jsonOutcome.getReturnedValue());
        if (!projectIssues.isValid()) {
            removeProject(creator, sampleProject);
            return ServiceOutcomeImpl.from(projectIssues.getErrorCollection(), null);
        }

        // Returns the original creation outcome, so the caller sees the project as first created.
        return projectOutcome;
    }

    /**
     * A failed delete is only logged; the caller still returns its own original error, so a failed
     * cleanup never hides the cause.
     */
    private void removeProject(FolioUser creator, TempoProject sampleProject) {
        if (jiraService.deleteProject(creator ,sampleProject).hasAnyErrors()) {
            logWarn("Could not delete sample project " + sampleProject.getName() + " after failed sample folio creation.");
        }
    }

    /**
     * Creates three versions dated today minus 50, today minus 25 and today plus 50 days. Each one
     * after the first passes the previous version's id as the last argument, which orders them 1,
     * 2, 3. Only the first is released.
     */
    private void addVersions(FolioUser lead, TempoProject project) {
        I18n i18n = lead.getI18n();
        try {
            // The last argument is null for the first version, as nothing precedes it.
            Version version1 = versionManager.createVersion(i18n.getText("kt.sample.version.name.1"), TimeUtils.today().minusDays(50).toDate(), i18n.getText("kt.sample.version.desc.1"),project.getId(),null);
            Version version2 = versionManager.createVersion(i18n.getText("kt.sample.version.name.2"), TimeUtils.today().minusDays(25).toDate(), i18n.getText("kt.sample.version.desc.2"),project.getId(),version1.getId());
            versionManager.createVersion(i18n.getText("kt.sample.version.name.3"), TimeUtils.today().plusDays(50).toDate(), i18n.getText("kt.sample.version.desc.3"),project.getId(),version2.getId());

            // Releasing happens after all three are created, so a CreateException on any version
            // skips the release; the catch then ignores the exception, and versions already made
            // remain.
            versionManager.releaseVersion(version1,true);
        } catch (CreateException ignore) { }
    }

    /**
     * Loads the bundled resource and re-serializes it as pretty-printed JSON text for jiraRest.
     * Any IOException is logged and turned into a SERVER_ERROR outcome with a localized message
     * instead of being thrown.
     */
    private ServiceOutcome<String> getJsonStringFromFile(FolioUser user, String jsonName) {
        String output;
        try {
            ObjectMapper mapper = new ObjectMapper();
            StringWriter jsonWriter = new StringWriter();
            // The resource is read through the plugin found by key, so the path is resolved
            // against that plugin's packaged files.
            JsonNode jsonNodes = mapper.readTree(pluginAccessor.getPlugin("com.greffon.folio").getResourceAsStream(jsonName));
            // The generator writes into an in-memory StringWriter, so the output never touches
            // disk.
            JsonGenerator jsonGenerator = mapper.getJsonFactory().createJsonGenerator(jsonWriter);
            jsonGenerator.useDefaultPrettyPrinter();

            jsonGenerator.writeStartObject();
            // Copies each top-level field in order; writeObjectField writes nested objects and
            // arrays whole, so the text keeps the same content, only reformatted.
            Iterator<String> fieldNames = jsonNodes.getFieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode fieldValue = jsonNodes.get(fieldName);
                jsonGenerator.writeObjectField(fieldName, fieldValue);
            }
            jsonGenerator.writeEndObject();
            // Flushing before toString pushes any buffered output into the writer; reading earlier
            // could return truncated JSON.
            jsonGenerator.flush();

            output = jsonWriter.toString();
            jsonGenerator.close();
        } catch (IOException e) {
            logException(e);
            ErrorCollection errors = new SimpleErrorCollection();
            errors.addErrorMessage(user.getI18n().getText("kt.sampledata.error.reading.json"), ErrorCollection.Reason.SERVER_ERROR);
            return ServiceOutcomeImpl.from(errors, null);
        }
        return ServiceOutcomeImpl.ok(output);
    }

    /**
     * Builds a comment entry for the folio. The creation date is fixed at folio start plus 40
     * days, not the current time. Example: with the start at today minus 100 days, the comment
     * shows as written 60 days ago.
     */
    private CommentEntry aComment(Folio folio, CommentType type, CommentLvl level, String comment) {
        CommentEntry entry = new CommentEntry();
        entry.componentId = folio.getId();
        entry.plainTxt = comment;
        entry.type = type.name();
        entry.level = level.name();
        entry.created = datePickerHelper.parseDateToString(folio.getStartDate().plusDays(40));
        return entry;
    }

}
