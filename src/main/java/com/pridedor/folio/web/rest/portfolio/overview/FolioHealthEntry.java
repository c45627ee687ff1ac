/*
 * Holds one folio's health data for an overview: index entries, a tolerance, a warning index and a
 * warning flag. Indices should be added through addIndex, which keeps hasWarning true once any
 * added index reports being in warning; items added straight to the list from getIndices do not
 * update that flag. applyToleranceNote then attaches a given note to every index that is in
 * warning.
 */
package com.pridedor.folio.web.rest.portfolio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.overview.NoteEntry;
import com.pridedor.folio.web.rest.folio.overview.indexes.AbstractIndexEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement()
public class FolioHealthEntry extends FolioOverviewEntry {

    @XmlElement
    public Long id;

    @XmlElement
    private List<AbstractIndexEntry> indices = Lists.newArrayList();

    @XmlElement
    public Double tolerance;

    @XmlElement
    public Integer warningIndex;

    /**
     * This flag only moves from false to true; nothing in this class resets it.
     */
    @XmlElement
    private boolean hasWarning;

    /**
     * The flag is an OR over all indices added so far. For example, adding indices with warning
     * states false, true, false leaves hasWarning true.
     */
    public void addIndex(AbstractIndexEntry index) {
        indices.add(index);
        hasWarning = hasWarning || index.isInWarning();
    }

    public List<AbstractIndexEntry> getIndices() {
        return indices;
    }

    public boolean hasWarning() {
        return hasWarning;
    }

    /**
     * Call this after all indices have been added, because indices added later do not get the
     * note. Each call overwrites warningNote on every index that is in warning, and leaves the
     * other indices unchanged.
     */
    public void applyToleranceNote(NoteEntry toleranceNote) {
        for (AbstractIndexEntry item : indices) {
            if (item.isInWarning()) {
                item.warningNote = toleranceNote;
            }
        }
    }
}
