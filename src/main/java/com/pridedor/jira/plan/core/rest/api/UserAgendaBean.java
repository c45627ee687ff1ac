/*
 * Wraps one agenda entry for a user (an id, the allocated seconds, an optional commitment and
 * description, and the plan item the entry refers to) for REST output. The constructor is private,
 * so instances come only from the nested Builder, whose build() copies the builder's current
 * fields into a new bean.
 */
package com.pridedor.jira.plan.core.rest.api;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class UserAgendaBean {

    @XmlAttribute private long id;
    @XmlAttribute private long allocatedSeconds;
    @XmlAttribute private Double commitment;
    @XmlAttribute private String description;

    @XmlElement private PlanItemBean planItem;

    private UserAgendaBean(Builder builder) {
        this.id = builder.id;
        this.allocatedSeconds = builder.allocatedSeconds;
        this.commitment = builder.commitment;
        this.description = builder.description;
        this.planItem = builder.planItem;
    }

    public long getId() {
        return id;
    }

    public long getAllocatedSeconds() {
        return allocatedSeconds;
    }

    public Double getCommitment() {
        return commitment;
    }

    public String getDescription() {
        return description;
    }

    public PlanItemBean getPlanItem() {
        return planItem;
    }

    /**
     * Unset fields stay at 0 for id and allocatedSeconds and at null for commitment, description
     * and planItem. build() may be called repeatedly, and each bean it returns holds the same
     * planItem reference.
     */
    public static class Builder {
        private long id;
        private String description;
        private PlanItemBean planItem;
        private long allocatedSeconds;
        private Double commitment;

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder allocatedSeconds(long allocatedSeconds) {
            this.allocatedSeconds = allocatedSeconds;
            return this;
        }

        public Builder commitment(Double commitment) {
            this.commitment = commitment;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder planItem(PlanItemBean planItem) {
            this.planItem = planItem;
            return this;
        }

        public UserAgendaBean build() {
            return new UserAgendaBean(this);
        }
    }
}
