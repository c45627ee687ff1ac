/*
 * Input counterpart of the approval view: a reviewer given by user key and a requested status
 * code, bound from the request or set through chained with-methods. statusCode reads 0 when it is
 * absent.
 */
package com.pridedor.jira.plan.core.rest.api;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "planApproval")
public class PlanApprovalInputBean
{

    @XmlElement
    private String reviewerKey;

    @XmlAttribute
    private int statusCode;

    public String getReviewerKey()
    {
        return reviewerKey;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public PlanApprovalInputBean withReviewerKey(String reviewerKey)
    {
        this.reviewerKey = reviewerKey;
        return this;
    }

    public PlanApprovalInputBean withStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
        return this;
    }
}
