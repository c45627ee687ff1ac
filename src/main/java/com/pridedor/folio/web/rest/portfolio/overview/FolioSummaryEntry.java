/*
 * Summary row for one folio: id, the folio and portfolio completion ratios, owner, start and end
 * as preformatted strings, color, custom field values and duplicate information. Both lists start
 * empty, so callers can append without checking for null.
 */
package com.pridedor.folio.web.rest.portfolio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class FolioSummaryEntry extends FolioOverviewEntry {
    @XmlElement
    public Long id;

    @XmlElement
    public BigDecimal completionRatio;

    @XmlElement
    public BigDecimal portfolioCompletionRatio;

    @XmlElement
    public UserEntry owner;

    @XmlElement
    public String start;

    @XmlElement
    public String end;

    @XmlElement
    public String color;

    @XmlElement
    public List<CustomFieldEntry> folioCustomFieldValues = Lists.newArrayList();

    /**
     * duplicateFolios and isDuplicate are independent fields. Nothing here derives one from the
     * other, so callers must set both.
     */
    @XmlElement
    public List<String> duplicateFolios = Lists.newArrayList();

    @XmlElement
    public boolean isDuplicate;
}
