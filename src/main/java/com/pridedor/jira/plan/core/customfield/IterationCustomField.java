/*
 * A text custom field whose stored value is read as the numeric id of an allocation. The template
 * parameters carry team allocations for project items from today to a year ahead. When the stored
 * text parses, they also carry the current allocation, its assignee key and a flag found by
 * scanning a web-item section. Reading a sub-task's value climbs to its parent, so sub-tasks show
 * their parent's iteration. Saving a value reindexes the issue and each of its sub-tasks.
 */
package com.pridedor.jira.plan.core.customfield;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.customfields.impl.GenericTextCFType;
import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;
import com.atlassian.jira.issue.customfields.view.CustomFieldParams;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.fields.config.FieldConfig;
import com.atlassian.jira.issue.fields.layout.field.FieldLayoutItem;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.plugin.web.WebInterfaceManager;
import com.atlassian.plugin.web.descriptors.WebItemModuleDescriptor;
import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.api.PlanningFieldManager;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IterationCustomField
        extends GenericTextCFType
{

    private static final Logger log = LoggerFactory.getLogger(IterationCustomField.class);

    private final AllocationService allocationService;

    private final PlanningFieldManager planningFieldManager;

    private final WebInterfaceManager webInterfaceManager;

    protected IterationCustomField(final CustomFieldValuePersister customFieldValuePersister, final GenericConfigManager genericConfigManager, final AllocationService allocationService, final PlanningFieldManager planningFieldManager, final WebInterfaceManager webInterfaceManager )
    {
        super(customFieldValuePersister, genericConfigManager);
        this.allocationService = allocationService;
        this.planningFieldManager = planningFieldManager;
        this.webInterfaceManager = webInterfaceManager;
    }

    /**
     * Left empty, so any text passes validation. getVelocityParameters parses a stored value as an
     * int, and a non-numeric value is logged there and no current iteration is shown.
     */
    @Override
    public void validateFromParams(final CustomFieldParams relevantParams, final ErrorCollection errorCollectionToAddTo, final FieldConfig config)
    {

    }

    @Override
    public Map<String, Object> getVelocityParameters(final Issue issue, final CustomField field, final FieldLayoutItem fieldLayoutItem)
    {
        Map<String, Object> map = super.getVelocityParameters(issue, field, fieldLayoutItem);
        // Goes through the overridden getValueFromIssue, so for a sub-task this is the parent's
        // value, and it is null for an issue not yet created.
        String currentValue = getValueFromIssue(field, issue);
        // The iteration list is always added, so a value can be chosen when the field is empty.
        // A set, so an allocation returned twice is listed once, and the order is not fixed.
        Collection<Allocation> iterations = Sets.newHashSet();
        // Only PROJECT plan items are asked for; the list is filled before the current value is
        // checked.
        addIterationsForType(iterations, PlanItemType.PROJECT);
        map.put("iterations", iterations);
        if (issue != null && !StringUtils.isBlank(currentValue))
        {
            // If the stored text is not an integer, no current iteration is added.
            int allocationId;
            try
            {
                allocationId = Integer.parseInt(currentValue);
            }
            catch (NumberFormatException e)
            {
                log.warn("Stored iteration value is not a number: {}", currentValue);
                // The map returned here still has iterations but lacks currentIteration,
                // isOnConnect and teamId, so templates must cope with those keys being absent.
                return map;
            }
            ServiceOutcome<Allocation> currentIteration = allocationService.getAllocation(allocationId);
            // An invalid outcome also leaves the three current-iteration keys out, and nothing is
            // logged.
            if (currentIteration.isValid())
            {
                map.put("currentIteration", currentIteration.getReturnedValue());
                map.put("isOnConnect", isOnConnect());
                // The assignee key of the current allocation.
                map.put("teamId", currentIteration.getReturnedValue().getAssigneeKey());
            }
        }
        return map;
    }

    /**
     * True when any item in the named web section has a key containing the given text; the loop
     * keeps going after a match, which does not change the result.
     */
    private boolean isOnConnect()
    {
        boolean isOnConnect = false;
        List<WebItemModuleDescriptor> tempoMenuWebItems = webInterfaceManager.getItems("tempo_menu");
        for( WebItemModuleDescriptor t : tempoMenuWebItems ) {
            if( t.getKey().contains("toggle-dev-dropdown") ) {
                isOnConnect = true;
            }
        }
        return isOnConnect;
    }

    private void addIterationsForType(Collection<Allocation> iterations, PlanItemType type)
        {
            // Limited to team assignees, starting today and ending one year later; LocalDate.now()
            // uses the server's default time zone.
            PlanQuery planQuery = new PlanQuery.Builder().planItemType(type).assigneeType(AssigneeType.TEAM).startDate(LocalDate.now()).endDate(LocalDate.now().plusYears(1)).build();
            ServiceOutcome<Set<Allocation>> allocations = allocationService.getAllocations(planQuery);
            // On an invalid outcome the collection is left unchanged and no error is reported.
            if (allocations.isValid()) {
                iterations.addAll((Collection<? extends Allocation>) allocations.getReturnedValue());
            }
        }

    @Override
    public String getValueFromIssue(CustomField field, Issue issue) {
        // Returns null for a missing or not-yet-created issue, so the superclass is never asked
        // about it.
        if (issue == null || !issue.isCreated()) return null;
        if( issue.isSubTask() ) {
            Issue parent = issue.getParentObject();
            // sub-tasks take the value of their parent
            if( parent != null && !issue.getId().equals(parent.getId()) )
                return getValueFromIssue(field, issue.getParentObject());
        }
        return super.getValueFromIssue(field, issue);
    }

    @Override
    public void updateValue(final CustomField customField, final Issue issue, final String value)
    {
        // Any null argument, or an issue not yet created, returns without storing or reindexing
        // anything.
        if(customField == null || issue == null || !issue.isCreated() || value == null)
        {
            return;
        }
        super.updateValue(customField, issue, value);
        // Reindexing follows the store, so the index sees the new value; sub-tasks follow because
        // getValueFromIssue hands them this issue's value.
        planningFieldManager.reindexIssue(issue);
        Collection<Issue> subTasks = issue.getSubTaskObjects();
        if (!subTasks.isEmpty())
        {
            for (Issue subTask: subTasks) {
                planningFieldManager.reindexIssue(subTask);
            }
        }
    }

}
