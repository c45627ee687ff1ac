/*
 * Carries a profit value, a gross margin percent and a status for serialization.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProfitEntry extends RestTemplate {

    @XmlElement
    public BigDecimal value;

    @XmlElement
    public BigDecimal grossMarginPercent;

    @XmlElement
    public String status;

    /**
     * Returns an entry with all three fields null, for callers that have no profit data.
     */
    public static ProfitEntry anEmptyProfitEntry() {
        return new ProfitEntry();
    }
}
