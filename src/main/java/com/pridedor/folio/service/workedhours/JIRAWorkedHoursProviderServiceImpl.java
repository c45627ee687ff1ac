/*
 * Computes worked or billed hours for a folio from the worklogs of the issues its filter matches,
 * keeping each issue's worklogs, grouped per user, in cachedWorkedHours. Every read goes through
 * getIssueWorklogs, which uses the cached entry or rebuilds it in fetchFromDatabase. That rebuild
 * turns seconds into hours. For Tempo-synced folios with revenue, it also reads billable seconds
 * through a work attribute whose lookup is held in a resettable value cache. The invalidate
 * methods drop cached issue entries and, for invalidateIssue, the cached positions of the users
 * involved. initialize must run before any billed hours are read, and it registers the service so
 * that folio resets clear the cached attribute.
 */
package com.pridedor.folio.service.workedhours;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.label.Label;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.core.workattribute.api.WorkAttribute;
import com.pridedor.core.workattribute.api.WorkAttributeService;
import com.pridedor.core.workattribute.api.WorkAttributeType;
import com.pridedor.core.workattribute.api.WorkAttributeValue;
import com.pridedor.core.workattribute.api.WorkAttributeValueService;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.GroupingFrequency;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.LoggedHours;
import com.pridedor.folio.model.member.LoggedTime;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.JIRAWorkedHoursProviderService;
import com.pridedor.folio.service.folio.FolioNotifier;
import com.pridedor.folio.service.folio.FolioObserver;
import com.pridedor.folio.service.jira.FolioWorklog;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Iterables;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;
import com.pridedor.platform.api.cache.ValueCache;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JIRAWorkedHoursProviderServiceImpl extends AbstractResultService implements JIRAWorkedHoursProviderService, FolioObserver {

    @Autowired
    private FolioUserService folioUserService;

    @Autowired
    private WorkAttributeService workAttributeService;

    @Autowired
    private WorkAttributeValueService workAttributeValueService;

    @Autowired
    protected CachedWorkedHours cachedWorkedHours;

    @Autowired
    private ObjectCacheFactory cacheManager;

    @Autowired
    private FolioNotifier folioNotifier;

    /**
     * Result of the billable-seconds attribute lookup, wrapped in Maybe so that a failed lookup is
     * cached as none. The field stays null until initialize runs.
     */
    private ValueCache<Maybe<WorkAttribute>> billableHoursWorkAttribute;

    @PostConstruct
    public void initialize() {
        this.billableHoursWorkAttribute = cacheManager.getCachedReference(getClass(), "tempo.folio.billable.attribute", new BillableHoursWorkAttributeLoader());
        folioNotifier.registerAsObserver(this);
    }

    @Override
    public void folioReset(FolioUser user, Folio folio) {
        // Any folio reset clears the cached attribute, whatever the user or folio, so the next
        // getBilledSeconds runs the lookup again.
        billableHoursWorkAttribute.reset();
    }

    /**
     * Looks up the work attribute of type BILLABLE_SECONDS for the value cache; when several
     * exist, only the first is used.
     */
    public class BillableHoursWorkAttributeLoader implements ObjectCache.ValueLoader<Maybe<WorkAttribute>> {

        @Override
        public Maybe<WorkAttribute> get() {
            ServiceOutcome<Collection<WorkAttribute>> billableSecondsWorkAttribute = workAttributeService.getWorkAttributesByType(WorkAttributeType.Type.BILLABLE_SECONDS);

            if (billableSecondsWorkAttribute.isValid() && billableSecondsWorkAttribute.get() != null && !billableSecondsWorkAttribute.get().isEmpty()) {
                return Iterables.first(billableSecondsWorkAttribute.get());
            }

            // Also reached when the outcome is valid but holds no attribute, in which case the
            // error list may be empty.
            logDebug("Could not retrieve work attribute for billable seconds: " + ErrorCollectionUtils.allErrorMessagesOf(billableSecondsWorkAttribute.getErrorCollection()));
            return Option.none();
        }

    }

    /**
     * Sums each user's hours over the evaluation period across every issue in the folio filter.
     * Billed hours are used only when the folio is synced with Tempo and the type is REVENUE.
     * Users with no effort in the period are left out, and the TreeMap keeps the keys in user-key
     * order.
     */
    @Override
    public Map<String, WorkedHours> getWorkedHoursByUsers(Folio folio, ExpenditureCollectionType type) {
        Map<String, WorkedHours> usersEffort = new TreeMap<>();
        Period period = folio.getEvaluationPeriod();
        boolean isBilledHours = folio.isSynchedWithTempo() && ExpenditureCollectionType.REVENUE.equals(type);

        for (Long issueId : jiraService.getIssueIdsOfFilter(folioUserService.getLoggedInUser(), folio)) {
            Map<String, UserWorkLogs> worklogs = getIssueWorklogs(issueId, folio).getWorklogs();

            for (Map.Entry<String, UserWorkLogs> userWorkLogsEntry : worklogs.entrySet()) {
                String userKey = userWorkLogsEntry.getKey();
                UserWorkLogs userWorkLogs = userWorkLogsEntry.getValue();

                WorkedHours workedHours = isBilledHours ? userWorkLogs.getBilledHoursFor(period) : userWorkLogs.getWorkedHoursFor(period);

                if (workedHours.hasEffort()) {
                    // On the first issue seen for a user, the map has no entry and merge receives
                    // null.
                    usersEffort.put(userKey, workedHours.merge(usersEffort.get(userKey)));
                }
            }
        }

        return usersEffort;
    }


    /**
     * Gathers one member's logs across all filter issues into a single UserWorkLogs, then cuts
     * them into weekly or monthly groups clipped to the member's active period. Each group gets
     * the position's overtime rule before it is added.
     */
    @Override
    public List<WorkedHours> getWorkedHoursFor(Folio folio, Position position, GroupingFrequency frequency) {
        boolean isBilledHours = folio.isSynchedWithTempo() && position.isActualRevenue();
        UserWorkLogs userLogs = new UserWorkLogs(position.getMember());
        // Passed on to Period.weekOf; it has no effect on monthly grouping.
        boolean useISO8061 = jiraService.useISO8061();

        for (Long issueId : jiraService.getIssueIdsOfFilter(folioUserService.getLoggedInUser(), folio)) {
            UserWorkLogs logs = getIssueWorklogs(issueId, folio).getWorklogsFor(position.getMember());
            // Null when the member has no log on this issue.
            if (logs != null) {
                userLogs.merge(logs);
            }
        }

        List<WorkedHours> allWorkedHours = Lists.newArrayList();

        SortedMap<LocalDate, List<LoggedTime>> logs = isBilledHours ?
                userLogs.getBilledHoursPerDate() :
                userLogs.getLoggedHoursPerDate();

        /*
         * Merge all work logs into periods for the time period grouping chosen
         * on the folio, Weekly or Monthly.
         */
        if (!logs.isEmpty()) {
            Period activePeriodOfMember = getActivePeriodFor(position, folio);
            // The first group is the week or month of the earliest log date, intersected with the
            // active period.
            Period period = getWorkPeriod(logs.firstKey(), useISO8061, frequency)
                    .intersect(activePeriodOfMember);

            // A position without wages yields INVALID_PERIOD here, so the result is an empty list.
            if (activePeriodOfMember.isValid()) {
                LoggedHours loggedHoursForPeriod = new LoggedHours(period);

                /*
                 * Dates of work logs are sorted in chronological order, so each
                 * date either belongs to the current grouping period or starts
                 * a later one.
                 */
                for (Map.Entry<LocalDate, List<LoggedTime>> logEntry : logs.entrySet()) {
                    LocalDate date = logEntry.getKey();

                    // if date is beyond member's active days, we are done
                    if (date.isAfter(activePeriodOfMember.end())) {
                        // Dates ascend, so every later date is also past the end and the loop can
                        // stop.
                        break;
                    }

                    // if date is before member's active days, skip to next
                    if (date.isBefore(activePeriodOfMember.start())) {
                        continue;
                    }

                    List<LoggedTime> loggedTimes = logEntry.getValue();

                    // log the hours under the grouping period
                    if (period.contains(date)) {
                        loggedHoursForPeriod.logHours(date, loggedTimes);
                    }
                    // if date is after the grouping period, store computed
                    // hours and start a new grouping period
                    else if (period.endsBefore(date) && loggedHoursForPeriod.hasEffort()) {
                        /*
                         * Adjust start and end date to the bounds of the
                         * grouping period.
                         */
                        loggedHoursForPeriod.setStartDate(period.start());
                        // The stored group spans the whole clipped period, not just its first and
                        // last log dates.
                        loggedHoursForPeriod.setEndDate(period.end());
                        // The overtime rule is applied once per completed group, before the group
                        // is stored.
                        loggedHoursForPeriod.apply(position.getOtRule(), position, folio);

                        allWorkedHours.add(loggedHoursForPeriod);

                        // The closing date opens the next group, so its hours are not lost.
                        period = getWorkPeriod(date, useISO8061, frequency)
                                .intersect(activePeriodOfMember);
                        loggedHoursForPeriod = new LoggedHours(period);
                        loggedHoursForPeriod.logHours(date, loggedTimes);
                    }
                    /*
                     * At this point, date is most likely within the new grouping
                     * period as the dates are sorted in chronological order.
                     * Reassign the start and end date accordingly.
                     */
                    else {
                        // Reached when the previous group collected no effort; that empty group is
                        // dropped without being stored.
                        period = getWorkPeriod(date, useISO8061, frequency)
                                .intersect(activePeriodOfMember);
                        loggedHoursForPeriod = new LoggedHours(period);
                        loggedHoursForPeriod.logHours(date, loggedTimes);
                    }
                }

                /*
                 * When all dates of work logs have been exhausted it does not
                 * mean the grouping period has been completed. This step covers
                 * such scenario.
                 */
                if (period.isValid() && loggedHoursForPeriod.hasEffort()) {
                    // The loop stores a group only when a later date closes it, so the last open
                    // group is stored here.
                    loggedHoursForPeriod.apply(position.getOtRule(), position, folio);
                    allWorkedHours.add(loggedHoursForPeriod);
                }
            }
        }

        return allWorkedHours;
    }

    /**
     * Returns on the first issue where the user has effort inside the evaluation period, or false
     * when none has.
     */
    @Override
    public boolean hasLoggedWork(Folio folio, String userKey) {
        Period period = folio.getEvaluationPeriod();

        for (Long issueId : jiraService.getIssueIdsOfFilter(folioUserService.getLoggedInUser(), folio)) {
            UserWorkLogs userLogs = getIssueWorklogs(issueId, folio).getWorklogsFor(userKey);

            if (userLogs != null && userLogs.getWorkedHoursFor(period).hasEffort()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes the cached memberships and consulting revenues of every user with logs on the cached
     * issue, and then the issue entry itself. The author is handled as well unless already covered
     * or null. An uncached issue only affects the author.
     */
    @Override
    public void invalidateIssue(Long issue, String author) {
        Set<String> users = Sets.newHashSet();
        IssueWorklogs issueLogs = cachedWorkedHours.get(issue);

        if (issueLogs != null) {
            for (String user : issueLogs.getWorklogs().keySet()) {
                if (!users.contains(user)) {
                    cachedPosition.remove(positionDao.getMembershipsFor(user));
                    cachedPosition.remove(positionDao.getConsultingRevenuesFor(user));
                    users.add(user);
                }
            }
            cachedWorkedHours.remove(issue);
        }

        if (author != null && !users.contains(author)) {
            cachedPosition.remove(positionDao.getMembershipsFor(author));
            cachedPosition.remove(positionDao.getConsultingRevenuesFor(author));
        }
    }

    /**
     * Invalidate any issue that uses the given Account key
     */
    @Override
    public void invalidateIssueByAccount(String accountKey) {
        // Checks only issues already in the cache. A null accountKey throws as soon as a cached
        // entry is compared.
        Collection<Long> allIssueIds = cachedWorkedHours.getAllIssueIds();

        for (Long issueId : allIssueIds) {
            IssueWorklogs issueWorklogs = cachedWorkedHours.get(issueId);

            if (issueWorklogs != null && accountKey.equals(issueWorklogs.getAccountKey())) {
                invalidateIssue(issueId, null);
                cachedWorkedHours.remove(issueId);
            }
        }
    }

    /**
     * Drops only the issue entries; cached positions are left in place.
     */
    @Override
    public void invalidateFolio(Folio folio) {
        for (Long issueId : jiraService.getIssueIdsOfFilter(folioUserService.getLoggedInUser(), folio)) {
            cachedWorkedHours.remove(issueId);
        }
    }

    /**
     * Compares the label names cached for the issue with its current labels; an uncached issue
     * always reports false. Null current labels count as a change only if labels were cached. With
     * equal sizes, one missing name is enough: cached {a,b} against current {a,c} finds no b and
     * returns true.
     */
    @Override
    public boolean labelsChanged(Issue issue) {
        IssueWorklogs issueLogs = cachedWorkedHours.get(issue.getId());
        if (issueLogs != null) {
            Set<String> labels = issueLogs.getLabels();
            Set<Label> issueLabels = issue.getLabels();

            if (issueLabels == null) {
                return !labels.isEmpty();
            }

            if (labels.size() != issueLabels.size()) {
                return true;
            }

            for (String issueLabel : labels) {
                if (findLabel(issueLabels, issueLabel) == null) {
                    return true;
                }
            }
        }

        return false;
    }

    private Label findLabel(Set<Label> issueLabels, String issueLabel) {
        // A linear search by label text that returns null when no label matches.
        return issueLabels.stream().filter(lbl -> issueLabel.equals(lbl.getLabel())).findFirst().orElse(null);
    }

    private IssueWorklogs getIssueWorklogs(Long issueId, Folio folio) {
        // A cache miss rebuilds the entry, which also stores it in the cache.
        return cachedWorkedHours.get(issueId) == null ?
                fetchFromDatabase(issueId, folio) :
                fetchFromCache(issueId, folio);
    }

    private IssueWorklogs fetchFromCache(Long issueId, Folio folio) {
        IssueWorklogs issueWorklogs = cachedWorkedHours.get(issueId);

        // A cached entry that isMissingBilledHours rejects for this folio is rebuilt, and the
        // rebuilt entry replaces it in the cache.
        if (issueWorklogs.isMissingBilledHours(folio)) {
            return fetchFromDatabase(issueId, folio);
        }

        return issueWorklogs;
    }

    /**
     * The active period runs from the later of the first wage start and the folio start to the
     * earlier of today and the folio end, and keeps the folio's non-working days.
     */
    private Period getActivePeriodFor(Position position, Folio folio) {
        if (position.getWages().isEmpty()) {
            return Period.INVALID_PERIOD;
        } else {
            LocalDate today = TimeUtils.today();
            LocalDate maxStart = DateUtils.latest(position.getFirstWage().getStartDate(), folio.getStartDate());
            LocalDate maxEnd = DateUtils.earliest(today, folio.getEndDate());
            return new Period(maxStart, maxEnd, folio.getNonWorkingDays());
        }
    }

    private IssueWorklogs fetchFromDatabase(Long issueId, Folio folio) {
        IssueWorklogs issueWorklogs = new IssueWorklogs();
        boolean first = true;

        for (FolioWorklog log : jiraService.getWorkLogs(issueId)) {
            // The time of day is dropped, so all logs on one day share a single date key.
            LocalDate date = new LocalDate(log.getWorklog().getStartDate());

            // Worklogs without an author add no hours, but the first of them can still supply the
            // issue's labels and account.
            if (log.getWorklog().getAuthorKey() != null) {
                // Rounded to two decimals; if SECONDS_PER_HOUR is 3600, then 5400 seconds give
                // 1.50 hours.
                BigDecimal workedHours = MathUtils.divide(BigDecimal.valueOf(log.getWorklog().getTimeSpent()), EffortService.SECONDS_PER_HOUR, 2);
                // Stays null for folios without revenue, and UserWorkLogs then records no billed
                // entry.
                BigDecimal billedHours = null;

                if (folio.isWithRevenue()) {
                    // Without Tempo sync, the billed hours equal the worked hours.
                    billedHours = folio.isSynchedWithTempo() ? MathUtils.divide(getBilledSeconds(log), EffortService.SECONDS_PER_HOUR, 2) : workedHours;
                }

                issueWorklogs.addUserWorklog(new UserWorkLogs(log.getWorklog().getAuthorKey(), date, workedHours, billedHours, issueId, log.getLabels(), log.getAccount()));
            }

            // labels and account of the issue are taken from its first work log
            if (first) {
                // Taken from the first worklog returned, whether or not it has an author.
                issueWorklogs.setLabels(log.getLabels());

                Account account = log.getAccount();
                if (account != null) {
                    Category category = account.getCategory();

                    issueWorklogs.setAccountKey(account.getKey());

                    if (category != null && category.getCategoryType() != null) {
                        issueWorklogs.setAccountCategoryTypeName(category.getCategoryType().getName());
                    }
                }

                first = false;
            }
        }

        // Overwrites any earlier entry for the issue, including one that isMissingBilledHours
        // rejected.
        cachedWorkedHours.put(issueId, issueWorklogs);
        return issueWorklogs;
    }

    /**
     * Falls back to the worklog's time spent when the attribute is unknown or the value lookup
     * fails. A blank stored value gives zero rather than the time spent, and a non-numeric value
     * makes the BigDecimal constructor throw NumberFormatException.
     */
    private BigDecimal getBilledSeconds(FolioWorklog log) {
        Maybe<WorkAttribute> billableSecondsWorkAttribute = billableHoursWorkAttribute.get();
        BigDecimal defaultBillableSeconds = BigDecimal.valueOf(log.getWorklog().getTimeSpent());

        if (!billableSecondsWorkAttribute.isDefined()) {
            logDebug("Could not retrieve billable seconds work attribute");
            return defaultBillableSeconds;
        }

        ServiceOutcome<WorkAttributeValue> billableSeconds = workAttributeValueService.getWorkAttributeValueByWorklogAndWorkAttribute(log.getWorklog().getId(), billableSecondsWorkAttribute.get().getId());

        if (!billableSeconds.isValid()) {
            logDebug("Could not retrieve billable seconds for worklog [" + log.getWorklog().getId() + "] : " + ErrorCollectionUtils.allErrorMessagesOf(billableSeconds.getErrorCollection()));
            return defaultBillableSeconds;
        }

        String billableSecondsValue = billableSeconds.get().getValue();

        return StringUtils.isBlank(billableSecondsValue) ? BigDecimal.ZERO : new BigDecimal(billableSecondsValue);
    }

    private Period getWorkPeriod(LocalDate date, boolean useISO8061, GroupingFrequency frequency) {
        // Only MONTHLY selects the calendar month; every other frequency groups by week.
        return frequency == GroupingFrequency.MONTHLY ? Period.monthOf(date) : Period.weekOf(date, useISO8061);
    }

}
