// Replacement for the team add-on's UsersMembershipDocs: a batch of membership documents.
package com.pridedor.team.api.indexing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UsersMembershipDocs
{
    private final List<SingleMembershipDoc> docs;

    public UsersMembershipDocs(Collection<SingleMembershipDoc> docs)
    {
        this.docs = new ArrayList<SingleMembershipDoc>(docs);
    }

    public List<SingleMembershipDoc> getAllDocs()
    {
        return docs;
    }
}
