/*
 * Filter for an approval search by status code; the array of codes is bound under the attribute
 * name statusCode.
 */
package com.pridedor.jira.plan.core.rest.api;

import javax.xml.bind.annotation.XmlAttribute;

public class PlanApprovalSearchBean
{

    @XmlAttribute(name = "statusCode")
    private Integer[] statusCodes;

    public Integer[] getStatusCodes()
    {
        return statusCodes;
    }

    public PlanApprovalSearchBean withStatusCodes(Integer[] statusCodes)
    {
        this.statusCodes = statusCodes;
        return this;
    }
}
