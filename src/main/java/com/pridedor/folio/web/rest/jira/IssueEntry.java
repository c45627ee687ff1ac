/*
 * JAXB-annotated data holder that describes one JIRA issue for JSON output, with the estimate
 * carried both as a Long and as a BigDecimal in hours, and display hints for type icon and project
 * colour.
 */
package com.pridedor.folio.web.rest.jira;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IssueEntry extends RestTemplate
{
    @XmlElement
    public Long id;
    @XmlElement
    public String key;
    @XmlElement
    public String summary;
    @XmlElement
    public String dueDate;
    @XmlElement
    public Long estimate;
    @XmlElement
    public BigDecimal estimateInHours;
    @XmlElement
    public String type;
    @XmlElement
    public String typeIcon;
    @XmlElement
    public String projectColor;
}
