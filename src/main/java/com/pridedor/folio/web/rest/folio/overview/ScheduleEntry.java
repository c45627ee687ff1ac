/*
 * Holds total working days, remaining days, estimated days to completion and a list of index
 * entries, all nullable until set.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ScheduleEntry extends RestTemplate {

    @XmlElement
    public BigDecimal totalWorkingDays;

    @XmlElement
    public BigDecimal remainingDays;

    @XmlElement
    public BigDecimal timeEstimateToCompletionDays;

    @XmlElement
    public List<IndexEntry> indexes;
}
