/*
 * JAXB-annotated holder with public fields for a position markup, an expense markup and a baseline
 * id.
 */
package com.pridedor.folio.web.rest.folio.revenue;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MarkupEntry {
    @XmlElement
    public BigDecimal positionMarkup;
    @XmlElement
    public BigDecimal expenseMarkup;
    @XmlElement
    public Long baselineId;
}
