/*
 * Carries one worked-hours or billable-hours record to and from the hours REST endpoints as
 * JAXB-annotated fields. The setters for effort, OT effort and total effort ignore null and keep
 * two decimal places.
 */
package com.pridedor.folio.web.rest.folio.workedhours;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.UserEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;

@SuppressWarnings("unused")
public class WorkedHoursEntry extends RestTemplate {

	/**
	 * The ID of the worked hours entry when it is an editable format
	 */
	@XmlElement
	public Long id;
    @XmlElement
    public Long folioId;
    @XmlElement
    public String startDate;
    @XmlElement
    public String endDate;
	@XmlElement
	public boolean computed;
    @XmlElement
    public boolean isCurrent;
	@XmlElement
	public UserEntry reporter;

	/**
	 * These fields are private, so the annotation is what makes JAXB include them.
	 */
	@XmlElement
	private BigDecimal effort;
    @XmlElement
	private BigDecimal overhead;
	@XmlElement
	private BigDecimal otEffort;
	@XmlElement
	private BigDecimal totalEffort;

	public BigDecimal getEffort() {
		return effort;
	}

	public void setEffort(BigDecimal effort) {
		// A null argument leaves the earlier value in place instead of clearing it.
		if (effort == null) {
			return;
		}
		// HALF_UP to scale 2: 1.005 becomes 1.01 and 2.344 becomes 2.34.
		this.effort = effort.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	
	public BigDecimal getOtEffort() {
		// A missing OT effort reads as zero, while getEffort and getTotalEffort can return null.
		return (otEffort != null) ? otEffort : BigDecimal.ZERO;
	}
	
	public void setOtEffort(BigDecimal otEffort) {
		if (otEffort == null) {
			return;
		}
		this.otEffort = otEffort.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	
	public BigDecimal getTotalEffort() {
		return totalEffort;
	}	
	
	public void setTotalEffort(BigDecimal totalEffort) {
		if (totalEffort == null) {
			return;
		}
		this.totalEffort = totalEffort.setScale(2, BigDecimal.ROUND_HALF_UP);
	}
	
    public void setOverhead(BigDecimal overhead) {
        // Stores the value as given, null included, with no rounding.
        this.overhead = overhead;
    }
}
