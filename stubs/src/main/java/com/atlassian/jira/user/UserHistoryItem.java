// Stand-in for Jira's UserHistoryItem: an entity a user has used lately (a folio, a user, ...), by type and id.
package com.atlassian.jira.user;

public class UserHistoryItem
{
    public static final Type USED_USER = new Type("UsedUser");

    private final Type type;
    private final String entityId;

    public UserHistoryItem(Type type, String entityId)
    {
        this.type = type;
        this.entityId = entityId;
    }

    public String getEntityId()
    {
        return entityId;
    }

    /**
     * Package-private in this stub, while Jira's UserHistoryItem.getType is public.
     */
    Type getType()
    {
        return type;
    }

    /** A kind of history, known by its name. */
    public static final class Type
    {
        private final String name;

        public Type(String name)
        {
            this.name = name;
        }

        @Override
        public boolean equals(Object o)
        {
            return o instanceof Type && name.equals(((Type) o).name);
        }

        @Override
        public int hashCode()
        {
            return name.hashCode();
        }

        @Override
        public String toString()
        {
            return name;
        }
    }
}
