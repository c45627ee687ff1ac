// Stand-in for Jira's ManagedConfigurationItem: a configuration item (here a custom field) a plug-in manages.
package com.atlassian.jira.config.managedconfiguration;

public final class ManagedConfigurationItem
{
    private final String itemId;
    private final boolean managed;
    private final ConfigurationItemAccessLevel accessLevel;

    public ManagedConfigurationItem(String itemId, boolean managed, ConfigurationItemAccessLevel accessLevel)
    {
        this.itemId = itemId;
        this.managed = managed;
        this.accessLevel = accessLevel;
    }

    public String getItemId()
    {
        return itemId;
    }

    public boolean isManaged()
    {
        return managed;
    }

    public ConfigurationItemAccessLevel getConfigurationItemAccessLevel()
    {
        return accessLevel;
    }

    public Builder newBuilder()
    {
        return new Builder(this);
    }

    /**
     * Only the managed flag and access level can be set; Jira's builder also sets a source and a
     * description key.
     */
    public static final class Builder
    {
        private final String itemId;
        private boolean managed;
        private ConfigurationItemAccessLevel accessLevel;

        private Builder(ManagedConfigurationItem item)
        {
            this.itemId = item.itemId;
            this.managed = item.managed;
            this.accessLevel = item.accessLevel;
        }

        public Builder setManaged(boolean managed)
        {
            this.managed = managed;
            return this;
        }

        public Builder setConfigurationItemAccessLevel(ConfigurationItemAccessLevel accessLevel)
        {
            this.accessLevel = accessLevel;
            return this;
        }

        public ManagedConfigurationItem build()
        {
            return new ManagedConfigurationItem(itemId, managed, accessLevel);
        }
    }
}
