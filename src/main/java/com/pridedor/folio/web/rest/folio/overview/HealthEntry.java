/*
 * Holds a tolerance and a list of health index items for an overview section, and attaches a
 * tolerance note to whichever indices are in warning.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.OverviewSectionEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class HealthEntry extends OverviewSectionEntry {

    @XmlElement
    public BigDecimal tolerance;

    @XmlElement
    public List<OverviewHealthIndexEntry> items = Lists.newArrayList();

    /**
     * Sets the note on every cost index in warning and every non-null revenue index in warning,
     * then adds it to the section once, only if at least one was flagged; costIndex is read
     * without a null check, so each item needs one.
     */
    public void applyToleranceNote(NoteEntry toleranceNote) {
        boolean hasIndexInWarning = false;
        for (OverviewHealthIndexEntry item : items) {
            if (item.costIndex.isInWarning()) {
                item.costIndex.warningNote = toleranceNote;
                hasIndexInWarning = true;
            }
            if (item.revenueIndex != null && item.revenueIndex.isInWarning()) {
                item.revenueIndex.warningNote = toleranceNote;
                hasIndexInWarning = true;
            }
        }
        if (hasIndexInWarning) {
            addNote(toleranceNote);
        }
    }
}
