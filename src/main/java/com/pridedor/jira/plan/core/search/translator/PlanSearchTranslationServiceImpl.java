/*
 * Turns plan search parameters into a TranslatedPlanSearch by running four translators in a fixed
 * order (account, assignee, project, issue) over one shared TranslatedPlanSearch, then building a
 * PlanQuery from what they collected. Any translator can stop the chain by returning false; the
 * result then goes back with shouldSearch left false and no PlanQuery attached. The search is also
 * skipped when the filters name specific issues or projects but resolve to none. Only a full pass
 * sets shouldSearch and attaches the query.
 */
package com.pridedor.jira.plan.core.search.translator;

import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.search.api.PlanSearchParams;
import com.pridedor.platform.api.user.UserContext;

import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanSearchTranslationServiceImpl implements PlanSearchTranslationService {

    private UserContext userContext;
    private PlanSearchTranslator[] planSearchTranslators;

    @Autowired
    public PlanSearchTranslationServiceImpl(UserContext userContext,
                                            PlanSearchAccountTranslator accountTranslator,
                                            PlanSearchAssigneeTranslator assigneeTranslator,
                                            PlanSearchProjectTranslator projectTranslator,
                                            PlanSearchIssueTranslator issueTranslator) {
        this.userContext = userContext;

        // Array order is the call order in translateSearch, and every translator writes into the
        // same TranslatedPlanSearch instance.
        this.planSearchTranslators = new PlanSearchTranslator[]{accountTranslator, assigneeTranslator, projectTranslator, issueTranslator};
    }

    @Override
    public TranslatedPlanSearch translateSearch(PlanSearchParams searchParams) {
        TranslatedPlanSearch translatedSearch = new TranslatedPlanSearch(userContext);

        for (PlanSearchTranslator translator : planSearchTranslators) {
            boolean shouldContinue = translator.translate(searchParams, translatedSearch);
            if (shouldContinue == false) {
                return translatedSearch;
            }
        }

        PlanQuery planQuery = buildPlanQuery(searchParams, translatedSearch);

        // With a specific issue or project filter whose resolved project and issue ids are both
        // empty, nothing can match, so the method returns before shouldSearch is set;
        // CollectionUtils.isEmpty also counts a null collection as empty.
        if (translatedSearch.isFilteringOnSpecificIssuesOrProjects()) {
            boolean searchingForNonExistingIssuesOrProjects = CollectionUtils.isEmpty(planQuery.getProjectIds()) && CollectionUtils.isEmpty(planQuery.getIssueIds());

            if (searchingForNonExistingIssuesOrProjects) {
                return translatedSearch;
            }
        }

        translatedSearch.setShouldSearch(true);
        translatedSearch.setPlanQuery(planQuery);

        return translatedSearch;
    }

    private PlanQuery buildPlanQuery(PlanSearchParams searchParams, TranslatedPlanSearch translatedSearch) {
        PlanQuery.Builder builder = new PlanQuery.Builder()
                .assigneeKeys(translatedSearch.getAssigneeKeys())
                .assigneeType(AssigneeType.USER)
                .expandReflections(false)
                .includeApprovals(true)
                .startDate(searchParams.getFrom())
                .endDate(toNextLocalDate(searchParams.getTo()));

        // Project ids are added only when the caller gave neither issue ids nor issue keys, so an
        // issue-based filter carries only issue ids; filtered issue ids are added in both cases.
        // Without a specific filter, the query is limited to the ISSUE and PROJECT plan item types
        // instead.
        if (translatedSearch.isFilteringOnSpecificIssuesOrProjects()) {
            if (ArrayUtils.isEmpty(searchParams.getIssueIds()) && ArrayUtils.isEmpty(searchParams.getIssueKeys())) {
                builder.projectIds(collectProjectIds(translatedSearch));
            }
            builder.issueIds(translatedSearch.getAllFilteredIssueIds());
        } else {
            builder.planItemTypes(Lists.newArrayList(PlanItemType.ISSUE, PlanItemType.PROJECT));
        }

        return builder.build();
    }

    private static Set<Long> collectProjectIds(TranslatedPlanSearch translatedSearch) {
        return translatedSearch.useAllFilteredProjects() ?
                translatedSearch.getAllFilteredProjectIds() :
                translatedSearch.getPermittedProjectIds();
    }

    /**
     * Moves the end one day later, so a to on the last day of a month becomes the first day of the
     * next; a null to stays null.
     */
    private static LocalDate toNextLocalDate(LocalDate date) {
        return date != null ? date.plusDays(1) : null;
    }
}
