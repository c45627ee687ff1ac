// Stand-in for Jira's ShareType: a kind of share (global, group, project) with its permission check.
package com.atlassian.jira.sharing.type;

public interface ShareType
{
    Name getType();

    ShareTypePermissionChecker getPermissionsChecker();

    /** The name of a share type. */
    final class Name
    {
        public static final Name GLOBAL = new Name("global");
        public static final Name GROUP = new Name("group");
        public static final Name PROJECT = new Name("project");

        private final String name;

        public Name(String name)
        {
            this.name = name;
        }

        public String get()
        {
            return name;
        }

        @Override
        public boolean equals(Object other)
        {
            return other instanceof Name && name.equals(((Name) other).name);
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
