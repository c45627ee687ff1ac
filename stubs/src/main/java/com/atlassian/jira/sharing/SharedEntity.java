// Stand-in for Jira's SharedEntity: an object (here: a saved filter) its owner shares with others.
package com.atlassian.jira.sharing;

import com.atlassian.jira.sharing.type.ShareType;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Only four methods are declared, while Jira's SharedEntity also has getDescription and
 * getEntityType, among others.
 */
public interface SharedEntity
{
    Long getId();

    String getName();

    ApplicationUser getOwner();

    SharePermissions getPermissions();

    /** The shares of an entity: none means private. */
    final class SharePermissions implements Iterable<SharePermission>
    {
        public static final SharePermissions PRIVATE = new SharePermissions(Collections.<SharePermission>emptySet());
        public static final SharePermissions GLOBAL = new SharePermissions(
                Collections.<SharePermission>singleton(new SharePermissionImpl(ShareType.Name.GLOBAL, null, null)));

        private final Set<SharePermission> permissions;

        public SharePermissions(Set<? extends SharePermission> permissions)
        {
            this.permissions = Collections.unmodifiableSet(new LinkedHashSet<SharePermission>(permissions));
        }

        public Set<SharePermission> getPermissionSet()
        {
            return permissions;
        }

        public boolean isPrivate()
        {
            return permissions.isEmpty();
        }

        public boolean isGlobal()
        {
            for (SharePermission permission : permissions)
            {
                if (ShareType.Name.GLOBAL.equals(permission.getType()))
                {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Iterator<SharePermission> iterator()
        {
            return permissions.iterator();
        }

        @Override
        public boolean equals(Object other)
        {
            return other instanceof SharePermissions && permissions.equals(((SharePermissions) other).permissions);
        }

        @Override
        public int hashCode()
        {
            return permissions.hashCode();
        }
    }
}
