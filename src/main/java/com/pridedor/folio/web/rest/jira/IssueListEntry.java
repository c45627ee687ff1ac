/*
 * Response body that pairs the issues found with the query that produced them; the issue list
 * starts empty rather than null.
 */
package com.pridedor.folio.web.rest.jira;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IssueListEntry extends RestTemplate
{
    @XmlElement
    public List<IssueEntry> issues = Lists.newArrayList();

    @XmlElement
    public String query;
}
