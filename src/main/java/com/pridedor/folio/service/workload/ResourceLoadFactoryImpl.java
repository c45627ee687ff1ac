package com.pridedor.folio.service.workload;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.service.jira.collectors.MemberIssueStats;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.web.rest.folio.team.ResourceLoadEntry;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Collections;

import org.springframework.stereotype.Service;

/**
 * Encapsulates logic for creating ResourceLoadEntry instances
 * from a variety of data sources.
 */
@Service
public class ResourceLoadFactoryImpl extends AbstractFactory implements ResourceLoadFactory
{
	/**
     * Creates a ResourceLoadEntry for the specified position.
     *
     * @param user User making the request
     * @param position Position for which to construct the load entry
     * @param scopeIssueStats Collector of assigned scope estimates
     * @param timePlannedIssueStats Collector of time-planned scope estimates
     * @return populated ResourceLoadEntry with resource load information for the specified position
     */
    @Override
    public ResourceLoadEntry getResourceLoad(FolioUser user, Folio folio, Position position, ScopeIssueStats scopeIssueStats, ScopeIssueStats timePlannedIssueStats)

    {
        // The member's stats are looked up before the assignment check, so scopeIssueStats must be
        // non-null even for unassigned positions.
        MemberIssueStats assignedStats = scopeIssueStats.getMemberIssueStats(position.getMember());
        TempoUser memberUser = userRepository.getUserByKey(position.getMember());

        // Unassigned positions get an empty entry, and none of the stats are used for them.
        if (position.isAssigned())
        {
            ResourceLoadEntry entry = new ResourceLoadEntry();

            ResourceCapacity resourceCapacity = position.getCapacityFromFolioStart(folio);
            entry.setOverallResourceCapacity(resourceCapacity);

            // A member with no assigned stats still gets an empty assigned-issues map instead of
            // none.
            if (assignedStats != null)
            {
                entry.setAssignedIssues(assignedStats.getTotalEstimates());
                entry.setVisibleIssueKeys(assignedStats.getVisibleIssueKeys());
                // The issue navigator link is built only when the member has at least one assigned
                // issue and a user record exists. Otherwise navigatorUrl is left unset.
                if (assignedStats.getIssueCount() > 0)
                {
                    if (memberUser == null) {
                        // The member has assigned issues but no user record; log it and still return the entry.
                        logWarn("Staff member with userKey '" + position.getMember() + "' was not found in JIRA even though it has assigned issues in this folio:");
                        logWarn(assignedStats.toString());
                    } else {
                        entry.navigatorUrl = jiraService.buildQueryStringForAssignee(user, folio, memberUser.getUsername(), true);
                    }
                }
            }
            else
            {
                entry.setAssignedIssues(Collections.EMPTY_MAP);
            }

            // Time-planned stats are optional. When they are null, or hold nothing for this
            // member, the planned efforts are not set.
            if (timePlannedIssueStats != null)
            {
                MemberIssueStats plannedIssueEffortsOfMember = timePlannedIssueStats.getMemberIssueStats(position.getMember());

                if (plannedIssueEffortsOfMember != null)
                {
                    entry.setPlannedIssueEfforts(plannedIssueEffortsOfMember.getTotalEstimates());
                }
            }

            return entry;
        }
        else
        {
           return ResourceLoadEntry.empty();
        }
    }
}
