/*
 * JAXB-serialisable snapshot of one issue for tests, filled by TestFactoryImpl: ids, key, type,
 * assignee, summary, due date, status and expenses.
 */
package com.pridedor.folio.service.folio.testservice.rest;

import com.pridedor.folio.web.rest.RestTemplate;

import java.sql.Timestamp;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TestIssueEntry extends RestTemplate
{
    @XmlElement
    public Long id;

    @XmlElement
    public String key;

    @XmlElement
    public String referenceId;

    @XmlElement
    public String type;

    @XmlElement
    public String assignee;

    @XmlElement
    public String summary;

    @XmlElement
    public Timestamp dueDate;

    @XmlElement
    public String statusId;

    /**
     * Has no constructor, so the list stays null until TestFactoryImpl sets it.
     */
    @XmlElement
    public List<TestIssueExpenseEntry> issueExpenses;
}
