/*
 * Renders the iteration field's search form. The edit and view HTML come from the searcher module
 * descriptor, fed with template parameters that hold the field type's key and the team allocations
 * for project items from today to a year ahead. The methods taking a user build these parameters
 * and pass them on to the overloads that take them ready-made. A null user gets an empty parameter
 * map, so neither key is set and no iterations are offered.
 */
package com.pridedor.jira.plan.core.customfield;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.customfields.CustomFieldValueProvider;
import com.atlassian.jira.issue.customfields.searchers.renderer.CustomFieldRenderer;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.search.ClauseNames;
import com.atlassian.jira.issue.search.SearchContext;
import com.atlassian.jira.issue.search.searchers.renderer.SearchRenderer;
import com.atlassian.jira.issue.transport.FieldValuesHolder;
import com.atlassian.jira.plugin.customfield.CustomFieldSearcherModuleDescriptor;
import com.atlassian.jira.web.FieldVisibilityManager;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanQuery;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

import webwork.action.Action;

/**
 * A custom field renderer class for the Iteration based field.
 */
public class IterationCustomFieldRenderer extends CustomFieldRenderer implements SearchRenderer
{
    private final CustomFieldValueProvider customFieldValueProvider;

    private final CustomFieldSearcherModuleDescriptor customFieldSearcherModuleDescriptor;

    /**
     * Stored here as well as handed to the superclass, and read only to get the custom field
     * type's key.
     */
    private final CustomField field;

    private final AllocationService allocationService;

    public IterationCustomFieldRenderer(ClauseNames clauseNames, CustomField field, CustomFieldSearcherModuleDescriptor customFieldSearcherModuleDescriptor, CustomFieldValueProvider customFieldValueProvider, FieldVisibilityManager fieldVisibilityManager,
            AllocationService allocationService)
    {
        // The superclass receives the same descriptor and value provider, but this class keeps its
        // own references for the overloads that take velocityParams.
        super(clauseNames, customFieldSearcherModuleDescriptor, field, customFieldValueProvider, fieldVisibilityManager);
        this.customFieldSearcherModuleDescriptor = customFieldSearcherModuleDescriptor;
        this.field = field;
        this.customFieldValueProvider = customFieldValueProvider;
        this.allocationService = allocationService;
    }

    public String getEditHtml(User user, SearchContext searchContext, FieldValuesHolder fieldValuesHolder, Map<?, ?> displayParameters, Action action)
    {
        // The parameters are rebuilt on every call, so allocations are queried each time the form
        // is rendered.
        HashMap<String, Object> velocityParams = getVelocityParams(user);

        return getEditHtml(searchContext, fieldValuesHolder, displayParameters, action, velocityParams);
    }

    public String getViewHtml(User user, SearchContext searchContext, FieldValuesHolder fieldValuesHolder, Map<?, ?> displayParameters, Action action)
    {
        HashMap<String, Object> velocityParams = getVelocityParams(user);

        return getViewHtml(searchContext, fieldValuesHolder, displayParameters, action, velocityParams);
    }

    private HashMap<String, Object> getVelocityParams(User user)
    {
        HashMap<String, Object> velocityParams = new HashMap<String, Object>();

        // A HashSet, so an allocation returned twice appears once and the order is not fixed.
        Collection<Allocation> iterations= Sets.newHashSet();
        // With a null user neither fieldkey nor iterations is put, and the map stays empty.
        if(user != null)
        {
            iterations.addAll(getAllocationsForType(PlanItemType.PROJECT));
            // The key of the custom field's type, not of the field itself.
            velocityParams.put("fieldkey", this.field.getCustomFieldType().getKey());
            velocityParams.put("iterations", iterations);
        }
        return velocityParams;
    }

    private Collection<Allocation> getAllocationsForType(PlanItemType type)
    {
        // The same query IterationCustomField builds in addIterationsForType: project items, team
        // assignees, today to one year ahead.
        ServiceOutcome<Set<Allocation>> allocationsOutcome = allocationService.getAllocations(new PlanQuery.Builder()
                .planItemType(type)
                .assigneeType(AssigneeType.TEAM)
                .startDate(LocalDate.now())
                .endDate(LocalDate.now().plusYears(1))
                .build());

        if(allocationsOutcome.isValid())
        {
            // The caller copies these into its own set, so the returned set is never handed to the
            // template.
            return allocationsOutcome.getReturnedValue();
        }
        // An invalid outcome yields an empty list, so the form shows no iterations and nothing is
        // logged.
        return Lists.newArrayList();

    }

    public String getEditHtml(SearchContext searchContext, FieldValuesHolder fieldValuesHolder, Map<?, ?> displayParameters, Action action, Map<String, Object> velocityParams)
    {
        // The edit form is rendered with the descriptor's search HTML, passing the value provider
        // held by this class.
        return getDescriptor().getSearchHtml(getField(), customFieldValueProvider, searchContext, fieldValuesHolder, displayParameters, action, velocityParams);
    }

    public String getViewHtml(SearchContext searchContext, FieldValuesHolder fieldValuesHolder, Map<?, ?> displayParameters, Action action, Map<String, Object> velocityParams)
    {
        return getDescriptor().getViewHtml(getField(), customFieldValueProvider, searchContext, fieldValuesHolder, displayParameters, action, velocityParams);
    }

    /**
     * Package-private, returning the descriptor stored by the constructor.
     */
    CustomFieldSearcherModuleDescriptor getDescriptor()
    {
        return customFieldSearcherModuleDescriptor;
    }
}
