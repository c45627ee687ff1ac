// Replacement for the team add-on's MembershipIndexingService: membership documents for the user index.
package com.pridedor.team.api.indexing;

import com.atlassian.jira.bc.ServiceOutcome;

public interface MembershipIndexingService
{
    ServiceOutcome<UsersMembershipDocs> getInfoFromAllMemberships();

    ServiceOutcome<UsersMembershipDocs> getMembershipInfoForSingleUser(String userKey);

    ServiceOutcome<UsersMembershipDocs> getMembershipInfoForGroup(String groupName);
}
