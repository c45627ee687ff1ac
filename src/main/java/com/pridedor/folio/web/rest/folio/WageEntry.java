/*
 * Serializable wage period whose amount is normalized to four decimal places and may be hidden.
 * The two-argument setWage records whether the viewer may see sensitive data and stores null
 * instead of the amount when not.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class WageEntry extends RestTemplate {

    @XmlElement
    public Long id;
    @XmlElement
    public String startDate;
    @XmlElement
    public String endDate;
    @XmlElement
    private BigDecimal wage;
    @XmlElement
    public String xRateDesc;
    @XmlElement
    public Boolean isCurrent;

    @XmlElement
    private Boolean hideSensibleData;

    public BigDecimal getWage() {
        return wage;
    }

    public void setWage(boolean canSeeSensibleData, BigDecimal wage) {
        setHideSensibleData(!canSeeSensibleData);
        // Example: canSeeSensibleData false sets hideSensibleData to true and the wage to null.
        setWage(canSeeSensibleData ? wage : null);
    }

    public void setWage(BigDecimal wage) {
        if (wage == null) {
            this.wage = null;
        } else {
            // Example: 12.34565 becomes 12.3457 and 12.3 becomes 12.3000.
            this.wage = wage.setScale(4, BigDecimal.ROUND_HALF_UP);
        }
    }

    public boolean isHideSensibleData() {
        // Null counts as false.
        return hideSensibleData == null ? false : hideSensibleData;
    }

    public void setHideSensibleData(Boolean hideSensibleData) {
        this.hideSensibleData = hideSensibleData;
    }
}
