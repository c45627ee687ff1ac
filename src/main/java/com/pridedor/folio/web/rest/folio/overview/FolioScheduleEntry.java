/*
 * Extends ScheduleEntry with a completion ratio and the identity and totals of the field used to
 * measure effort, as JAXB-serialized public fields with no logic.
 */
package com.pridedor.folio.web.rest.folio.overview;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioScheduleEntry extends ScheduleEntry {

    @XmlElement
    public BigDecimal completionRatio;

    @XmlElement
    public String effortFieldId;

    @XmlElement
    public String effortFieldName;

    @XmlElement
    public String effortFieldShortName;

    @XmlElement
    public BigDecimal totalEffort;

    @XmlElement
    public BigDecimal remainingEffort;

}
