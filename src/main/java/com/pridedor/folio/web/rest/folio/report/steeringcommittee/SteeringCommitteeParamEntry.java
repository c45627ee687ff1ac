/*
 * Carries the evaluation date, reference date and label of a steering committee report request as
 * three XML-bound strings.
 */
package com.pridedor.folio.web.rest.folio.report.steeringcommittee;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SteeringCommitteeParamEntry extends RestTemplate {
    @XmlElement
    public String evaluationDate;
    @XmlElement
    public String referenceDate;
    @XmlElement
    public String label;
}
