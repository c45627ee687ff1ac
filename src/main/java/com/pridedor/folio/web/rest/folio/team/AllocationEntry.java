/*
 * Payload for one allocation of a member to a folio, covering its date range, weight, capacity,
 * worked hours, rate and status flags.
 */
package com.pridedor.folio.web.rest.folio.team;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AllocationEntry extends RestTemplate {
    @XmlElement
    public Long id;

    @XmlElement
    public String folioName;

    @XmlElement
    public Long folioFilterId;

    @XmlElement
    public String startDate;

    @XmlElement
    public String endDate;

    @XmlElement
    public BigDecimal weight;

    @XmlElement
    private BigDecimal capacity;

    @XmlElement
    public BigDecimal worked;

    @XmlElement
    public BigDecimal rate;

    @XmlElement
    public boolean isCurrent;

    @XmlElement
    public Boolean isSynchedWithJIRA;

    @XmlElement
    public Boolean folioIsUsingIso8061;

    /**
     * Expects a non-null value and rounds it to two decimals, half up, so 7.125 is stored as 7.13.
     */
    public void setCapacity(BigDecimal capacity) {
        this.capacity = capacity.setScale(2, BigDecimal.ROUND_HALF_UP);
    }
}
