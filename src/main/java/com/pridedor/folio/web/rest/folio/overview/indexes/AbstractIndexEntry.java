/*
 * Turns one index into a boxed overview entry for serialization. The constructor copies the
 * index's status, key and cost-or-revenue flag, and looks up the name, description and tool tip
 * through the label helper. When a reference index is given, it also computes the variance against
 * it and formats it for the helper's locale. Subclasses call this constructor first and then set
 * their own display value and flags, so they can read every field set here.
 */
package com.pridedor.folio.web.rest.folio.overview.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.indexes.Index;
import com.pridedor.folio.model.indexes.IndexVariance;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.util.format.NumberFormat;
import com.pridedor.folio.web.rest.folio.overview.OverviewItemEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractIndexEntry extends OverviewItemEntry {

    @XmlElement
    public String status;
    @XmlElement
    public BigDecimal variance;
    @XmlElement
    public String displayVariance;


    @XmlElement
    public String varianceStatus;
    @XmlElement
    public CostOrRevenue costOrRevenue;

    //for internal calculation only
    @XmlTransient
    protected Index index;

    /**
     * Stays null when no reference index is passed, and then variance, displayVariance and
     * varianceStatus also stay null in the output.
     */
    @XmlTransient
    protected Index referenceIndex;

    public AbstractIndexEntry(CommonI18nHelper labels, Index index, Index referenceIndex) {
        this.index = index;

        this.status = index.getStatus();
        this.id = index.getType().getKey();
        this.costOrRevenue = index.costOrRevenue();
        this.name = labels.get(index.getType().getLabel());
        this.description = labels.get(index.getType().getDescription());
        this.toolTip = labels.get(index.getType().getToolTip());

        if (referenceIndex != null) {
            this.referenceIndex = referenceIndex;
            IndexVariance indexVariance = index.varianceTo(referenceIndex);
            this.variance = indexVariance.getValue();
            this.displayVariance = NumberFormat.formatVariance(labels.getI18n().getLocale(), indexVariance.getValue());
            // Lower-cases the status enum's constant name, so the serialized text follows the
            // spelling of that enum.
            this.varianceStatus = indexVariance.getStatus().name().toLowerCase();
        }

        this.isBoxed = true;
    }

    /**
     * True only for an exact match with "current". A null status gives false because
     * StringUtils.equals accepts null.
     */
    public boolean isInWarning() {
        return StringUtils.equals("current", status);
    }

}
