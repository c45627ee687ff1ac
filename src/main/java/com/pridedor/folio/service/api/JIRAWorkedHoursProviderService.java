package com.pridedor.folio.service.api;

import com.atlassian.jira.issue.Issue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.GroupingFrequency;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.WorkedHours;

import java.util.List;
import java.util.Map;

/**
 * Provides {@link WorkedHours} logged in JIRA for a {@link Folio}.
 */
public interface JIRAWorkedHoursProviderService {

    /**
     * Returns the {@link WorkedHours} of a position
     *
     * @param folio
     *         The {@code Folio} for which the worked hours are logged
     * @param position
     *         The {@code Position} receiving the payed hours
     * @param period
     *         The period (Month, Week, …) the work was logged */
    List<WorkedHours> getWorkedHoursFor(Folio folio, Position position, GroupingFrequency period);

    /**
     * Returns the {@link WorkedHours} for each user for all time
     *
     * @param folio
     *         The {@code Folio} for which the worked hours are logged
     * @param group
     *         The type of expenditures to collect the hours for */
    Map<String, WorkedHours> getWorkedHoursByUsers(Folio folio, ExpenditureCollectionType group);


    /**
     * True when any work is logged against the given JIRA identifier within the folio.
     */
    boolean hasLoggedWork(Folio folio, String jiraIdentifier);

    /**
     * The invalidate methods drop cached worked-hours data so it is read fresh from JIRA next
     * time, one issue, one account or one whole folio at a time.
     */
    void invalidateIssue(Long folioId, String issueKey);

    void invalidateIssueByAccount(String account);

    void invalidateFolio(Folio folio);

    /**
     * Used to tell whether an issue event changed its labels, which can change whether the issue
     * counts toward a folio.
     */
    boolean labelsChanged(Issue issue);
}
