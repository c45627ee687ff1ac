/*
 * Carries the search criteria for a resource overview: a set of assignee keys, start and end dates
 * kept as unparsed strings, and a deprecated plan-item flag. JAXB can read it through its
 * annotated fields, and code builds it through the nested Builder.
 */
package com.pridedor.jira.plan.core.rest;

import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class ResourceOverviewSearchBean {
    /**
     * Serialized as an XML element, while the two dates and the flag are XML attributes.
     */
    @XmlElement
    private Set<String> assigneeKeys;
    @XmlAttribute
    private String startDate;
    @XmlAttribute
    private String endDate;
    @Deprecated
    @XmlAttribute
    private boolean withPlanItemInfo;

    /**
     * No-argument constructor that JAXB needs to create the bean before filling its annotated
     * fields.
     */
    public ResourceOverviewSearchBean() {
    }

    /**
     * Copies the builder's values as they are: the set reference is shared rather than copied, and
     * builder fields never set give null dates and a false flag.
     */
    public ResourceOverviewSearchBean(Builder builder) {
        this.assigneeKeys = builder.assigneeKeys;
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
        this.withPlanItemInfo = builder.withPlanItemInfo;
    }

    public Set<String> getAssigneeKeys() {
        return assigneeKeys;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    @Deprecated
    public boolean isWithPlanItemInfo() {
        return withPlanItemInfo;
    }

    /**
     * Fields are package-private so the bean's constructor can read them; each setter returns the
     * builder for chaining, and every build() call creates a new bean from the current values.
     */
    public static class Builder {
        Set<String> assigneeKeys;
        String startDate;
        String endDate;
        boolean withPlanItemInfo;

        public Builder assigneeKeys(Set<String> assigneeKeys) {
            this.assigneeKeys = assigneeKeys;
            return this;
        }

        public Builder startDate(String startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder endDate(String endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder withPlanItemInfo(boolean withPlanItemInfo) {
            this.withPlanItemInfo = withPlanItemInfo;
            return this;
        }

        public ResourceOverviewSearchBean build() {
            return new ResourceOverviewSearchBean(this);
        }
    }
}
