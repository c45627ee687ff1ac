/*
 * Reports three effort figures for a staff plan as BigDecimal values: effort planned from today,
 * total remaining capacity and effort still to plan. The fields are private and have only setters,
 * so the caller fills them and JAXB reads the annotated fields directly when marshalling.
 */
package com.pridedor.folio.web.rest.folio.plan;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StaffPlanStatusEntry extends RestTemplate {

    @XmlElement private BigDecimal plannedEffortFromToday;

    @XmlElement private BigDecimal totalRemainingCapacity;

    @XmlElement private BigDecimal remainingEffortToPlan;

    public void setPlannedEffortFromToday(BigDecimal plannedEffortFromToday) {
        this.plannedEffortFromToday = plannedEffortFromToday;
    }

    public void setTotalRemainingCapacity(BigDecimal totalRemainingCapacity) {
        this.totalRemainingCapacity = totalRemainingCapacity;
    }

    public void setRemainingEffortToPlan(BigDecimal totalEffortToPlan) {
        this.remainingEffortToPlan = totalEffortToPlan;
    }

}
