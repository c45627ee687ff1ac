/*
 * Index entry that shows its value as an accounting amount and does not set isIndex. When the
 * status is "current", it attaches a warning note that fills the reserve label with the index's
 * reserve.
 */
package com.pridedor.folio.web.rest.folio.overview.indexes;

import com.pridedor.folio.model.indexes.EACIndex;
import com.pridedor.folio.model.indexes.Index;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.web.rest.folio.overview.NoteEntry;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EACIndexEntry extends AbstractIndexEntry {


    public EACIndexEntry(CommonI18nHelper labels, Index index, Index referenceIndex) {
        super(labels, index, referenceIndex);
        // The cast to EACIndex runs only when the entry is in warning. A non-EAC index with any
        // other status is accepted, but one whose status is "current" throws ClassCastException.
        this.warningNote = isInWarning() ? NoteEntry.aNote(labels.get(Labels.RESERVE, ((EACIndex) index).getReserve())) : null;
        this.displayValue = index.getValue() == null ? labels.get(Labels.NO_VALUES) : labels.toAccountingAmount(index.getValue());
    }

    public EACIndexEntry(CommonI18nHelper labels, Index index) {
        this(labels, index, null);
    }

}
