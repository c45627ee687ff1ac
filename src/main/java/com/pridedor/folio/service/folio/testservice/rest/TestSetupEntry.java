/*
 * Base test setup result holding issues and plan items. Subclasses add more lists.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TestSetupEntry extends RestTemplate {
    @XmlElement
    public List<TestIssueEntry> issues;

    @XmlElement
    public List<TestPlanItemEntry> planItems;

    /**
     * Starts both lists empty, so addIssue and addPlanItems can append right away.
     */
    public TestSetupEntry () {
        this.issues = Lists.newArrayList();
        this.planItems = Lists.newArrayList();
    }

    public void addPlanItems(List<TestPlanItemEntry> planItemEntries)
    {
        planItems.addAll(planItemEntries);
    }

    /**
     * Appends one issue. A null issue is added as a null element.
     */
    public void addIssue(TestIssueEntry issue)
    {
        issues.add(issue);
    }
}
