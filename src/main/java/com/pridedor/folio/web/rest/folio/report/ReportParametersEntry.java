/*
 * Abstract JAXB base for report parameter payloads, holding one inherited flag, hideSensibleData,
 * for subclasses.
 */
package com.pridedor.folio.web.rest.folio.report;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
abstract public class ReportParametersEntry extends RestTemplate {
    @XmlElement
    public boolean hideSensibleData;
}
