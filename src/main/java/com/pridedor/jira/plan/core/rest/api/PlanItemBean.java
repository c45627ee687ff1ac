/*
 * Carries one plan item (type, id, keys, text, project, icon, avatar, status and estimate data) as
 * a JAXB bean whose root element is named planItem. Values enter through the nested Builder:
 * callers chain its setters in any order, then build() passes the builder to the public
 * constructor, which copies every collected field. Most fields bind as XML attributes, while
 * avatarUrls, issueStatus, estimatedRemainingSeconds and parentKey bind as elements. Two beans
 * count as equal when id and type match, whatever their other fields hold.
 */
package com.pridedor.jira.plan.core.rest.api;

import com.google.common.collect.Maps;
import com.pridedor.jira.plan.core.api.PlanItemType;

import java.net.URI;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "planItem")
public class PlanItemBean {
    /**
     * Each field is bound through its own annotation, so fields with no getter here, such as
     * summary, iconName, accountKey or isResolved, are still part of the serialized form.
     */
    @XmlAttribute private String key;
    @XmlAttribute private long id;
    @XmlAttribute private PlanItemType type;
    @XmlAttribute private String name;
    @XmlAttribute private String summary;
    @XmlAttribute private String description;
    @XmlAttribute private String iconName;
    @XmlAttribute private String iconUrl;
    @XmlAttribute private String projectKey;
    @XmlAttribute private long projectId;
    @XmlAttribute private List<Long> components;
    @XmlAttribute private List<Long> versions;
    @XmlAttribute private String projectColor;
    @XmlElement private Map<String, String> avatarUrls;
    @XmlAttribute private String planItemUrl;
    @XmlAttribute private String accountKey;
    @XmlAttribute private Boolean isResolved;
    @XmlElement private IssueStatusBean issueStatus;
    @XmlElement private Long estimatedRemainingSeconds;
    @XmlElement private String parentKey;

    /**
     * Gives JAXB a way to create an instance while other callers go through the Builder; all
     * fields start at null or zero.
     */
    private PlanItemBean() {
    }

    /**
     * Copies each builder field by reference, so the lists and the avatar map are shared with the
     * builder that made this bean. Builder fields that were never set arrive as null, or as 0 for
     * id and projectId.
     */
    public PlanItemBean(Builder builder) {
        this.id = builder.id;
        this.type = builder.type;
        this.key = builder.key;
        this.name = builder.name;
        this.summary = builder.summary;
        this.description = builder.description;
        this.planItemUrl = builder.planItemUrl;
        this.avatarUrls = builder.avatarUrls;
        this.projectKey = builder.projectKey;
        this.projectId = builder.projectId;
        this.projectColor = builder.projectColor;
        this.iconName = builder.iconName;
        this.iconUrl = builder.iconUrl;
        this.isResolved = builder.isResolved;
        this.issueStatus = builder.issueStatus;
        this.estimatedRemainingSeconds = builder.estimatedRemainingSeconds;
        this.versions = builder.versions;
        this.components = builder.components;
        this.accountKey = builder.accountKey;
        this.parentKey = builder.parentKey;
    }

    public PlanItemType getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getProjectKey() {
        return projectKey;
    }

    public long getProjectId() {
        return projectId;
    }

    public String getProjectColor() {
        return projectColor;
    }

    public String getPlanItemUrl() {
        return planItemUrl;
    }

    public Long getEstimatedRemainingSeconds() {
        return estimatedRemainingSeconds;
    }

    public String getParentKey() {
        return parentKey;
    }

    public Map<String, String> getAvatarUrls() {
        return avatarUrls;
    }

    /**
     * Only id and type take part, so two beans for the same item that differ in name, status or
     * estimate compare equal, and a HashSet keeps just one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof means an instance of a subclass never
        // equals a plain PlanItemBean.
        if (o == null || getClass() != o.getClass()) return false;

        PlanItemBean that = (PlanItemBean) o;

        return id == that.id
                && type == that.type;
    }

    /**
     * Uses the same two fields as equals, so equal beans hash alike. The 64-bit id is folded to 32
     * bits by XOR-ing its high and low halves: id 5 gives 5, and with a null type the result is 31
     * * 5 = 155.
     */
    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    /**
     * Mutable collector for the bean's fields; each setter stores its argument and returns this,
     * so calls chain, and calling a setter twice keeps the last value.
     */
    public static class Builder {
        private PlanItemType type;
        private long id;
        private String key;
        private String name;
        private String summary;
        private String description;
        private String iconName;
        private String iconUrl;
        private Map<String, String> avatarUrls;
        private String projectKey;
        private long projectId;
        private String projectColor;
        private String planItemUrl;
        private Boolean isResolved;
        private IssueStatusBean issueStatus;
        private Long estimatedRemainingSeconds;
        private List<Long> components;
        private List<Long> versions;
        private String accountKey;
        private String parentKey;

        public Builder() {
        }

        /**
         * Returns the same builder unchanged, so it acts only as a no-op link in a call chain.
         */
        public Builder builder() {
            return this;
        }

        public Builder type(PlanItemType type) {
            this.type = type;
            return this;
        }

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder avatarUrls(Map<String, String> avatarUrls) {
            this.avatarUrls = avatarUrls;
            return this;
        }

        /**
         * Builds a fresh HashMap holding each URI's string form and passes it to avatarUrls,
         * replacing any map set earlier. The map and every URI in it must be non-null, since
         * forEach and toString are called on them; an empty map gives an empty, non-null
         * avatarUrls.
         */
        public Builder avatarUris(Map<String, URI> avatarUris) {
            Map<String, String> avatarUrls = Maps.newHashMap();
            avatarUris.forEach((key, uri) -> avatarUrls.put(key, uri.toString()));
            return avatarUrls(avatarUrls);
        }

        public Builder summary(String summary) {
            this.summary = summary;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder iconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public Builder iconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder projectKey(String projectKey) {
            this.projectKey = projectKey;
            return this;
        }

        public Builder projectId(long projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder projectColor(String projectColor) {
            this.projectColor = projectColor;
            return this;
        }

        public Builder planItemUrl(String planItemUrl) {
            this.planItemUrl = planItemUrl;
            return this;
        }

        public Builder isResolved(Boolean isResolved) {
            this.isResolved = isResolved;
            return this;
        }

        public Builder issueStatus(IssueStatusBean issueStatusBean) {
            this.issueStatus = issueStatusBean;
            return this;
        }

        public Builder estimatedRemainingSeconds(Long estimatedRemainingSeconds) {
            this.estimatedRemainingSeconds = estimatedRemainingSeconds;
            return this;
        }

        public Builder components(List<Long> components) {
            this.components = components;
            return this;
        }

        public Builder versions(List<Long> versions) {
            this.versions = versions;
            return this;
        }

        public Builder accountKey(String accountKey) {
            this.accountKey = accountKey;
            return this;
        }

        public Builder parentKey(String parentKey) {
            this.parentKey = parentKey;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new bean from the builder's current
         * values, and those beans share the builder's lists and map.
         */
        public PlanItemBean build() {
            return new PlanItemBean(this);
        }
    }
}
