/*
 * Output view of a plan's approval: who requested it, who reviews it, its numeric status code, the
 * latest action taken, and the creation and update timestamps as strings. It is filled through
 * chained with-methods that each set one field and return the same instance. Its getters are read
 * back when it is serialized.
 */
package com.pridedor.jira.plan.core.rest.api;

import com.pridedor.jira.plan.core.rest.UserBean;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "planApproval")
public class PlanApprovalBean
{
    @XmlElement
    private UserBean requester;

    @XmlElement
    private UserBean reviewer;

    /**
     * Primitive, so it reads 0 until withStatusCode is called.
     */
    @XmlAttribute
    private int statusCode;

    @XmlElement
    private ApprovalAction latestAction;

    @XmlElement
    private String updated;

    @XmlElement
    private String created;

    public UserBean getRequester()
    {
        return requester;
    }

    public UserBean getReviewer()
    {
        return reviewer;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public ApprovalAction getLatestAction()
    {
        return latestAction;
    }

    public String getUpdated()
    {
        return updated;
    }

    public String getCreated()
    {
        return created;
    }

    public PlanApprovalBean withRequester(UserBean requester)
    {
        this.requester = requester;
        return this;
    }

    public PlanApprovalBean withReviewer(UserBean reviewer)
    {
        this.reviewer = reviewer;
        return this;
    }

    public PlanApprovalBean withStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
        return this;
    }

    /**
     * Replaces any earlier action with a new key and message pair; no history of actions is kept.
     */
    public PlanApprovalBean withLatestAction(String key, String message)
    {
        this.latestAction = new ApprovalAction(key, message);
        return this;
    }

    public PlanApprovalBean withUpdated(String updated)
    {
        this.updated = updated;
        return this;
    }

    public PlanApprovalBean withCreated(String created)
    {
        this.created = created;
        return this;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing PlanApprovalBean;
     * withLatestAction creates it that way.
     */
    public class ApprovalAction
    {
        @XmlAttribute
        private String key;

        @XmlAttribute
        private String message;

        public ApprovalAction()
        {
        }

        public ApprovalAction(String key, String message)
        {
            this.key = key;
            this.message = message;
        }

        public String getKey()
        {
            return key;
        }

        public String getMessage()
        {
            return message;
        }
    }
}
