// Stand-in for Jira's ProjectCreationData: the values of a project to create.
package com.atlassian.jira.bc.project;

import com.atlassian.jira.user.ApplicationUser;

public final class ProjectCreationData
{
    private final String key;
    private final String name;
    private final String description;
    private final ApplicationUser lead;
    private final String projectTypeKey;
    private final String projectTemplateKey;
    private final Long assigneeType;

    private ProjectCreationData(Builder builder)
    {
        this.key = builder.key;
        this.name = builder.name;
        this.description = builder.description;
        this.lead = builder.lead;
        this.projectTypeKey = builder.projectTypeKey;
        this.projectTemplateKey = builder.projectTemplateKey;
        this.assigneeType = builder.assigneeType;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public ApplicationUser getLead()
    {
        return lead;
    }

    /**
     * Jira's getProjectTypeKey returns a ProjectTypeKey, but this stub gives the plain String.
     */
    public String getProjectTypeKey()
    {
        return projectTypeKey;
    }

    public String getProjectTemplateKey()
    {
        return projectTemplateKey;
    }

    public Long getAssigneeType()
    {
        return assigneeType;
    }

    /**
     * Jira's builder also takes a URL and an avatar id (withUrl, withAvatarId), which this one
     * lacks.
     */
    public static final class Builder
    {
        private String key;
        private String name;
        private String description;
        private ApplicationUser lead;
        private String projectTypeKey;
        private String projectTemplateKey;
        private Long assigneeType;

        public Builder withKey(String key)
        {
            this.key = key;
            return this;
        }

        public Builder withName(String name)
        {
            this.name = name;
            return this;
        }

        public Builder withDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder withLead(ApplicationUser lead)
        {
            this.lead = lead;
            return this;
        }

        public Builder withType(String projectTypeKey)
        {
            this.projectTypeKey = projectTypeKey;
            return this;
        }

        public Builder withProjectTemplateKey(String projectTemplateKey)
        {
            this.projectTemplateKey = projectTemplateKey;
            return this;
        }

        public Builder withAssigneeType(Long assigneeType)
        {
            this.assigneeType = assigneeType;
            return this;
        }

        public ProjectCreationData build()
        {
            return new ProjectCreationData(this);
        }
    }
}
