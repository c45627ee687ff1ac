/*
 * Index entry flagged with isIndex that shows its value through labels.toPercent, or the no-values
 * label when the index value is null. The variance comes from the superclass.
 */
package com.pridedor.folio.web.rest.folio.overview.indexes;

import com.pridedor.folio.model.indexes.Index;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;

public class EfficiencyIndexEntry extends AbstractIndexEntry {

    public EfficiencyIndexEntry(CommonI18nHelper labels, Index index, Index referenceIndex) {
        super(labels, index, referenceIndex);
        this.isIndex = true;
        this.displayValue = index.getValue() == null ? labels.get(Labels.NO_VALUES) : labels.toPercent(index.getValue());
    }
    /**
     * Passes a null reference, so no variance is computed.
     */
    public EfficiencyIndexEntry(CommonI18nHelper labels, Index index) {
        this(labels, index, null);
    }

}
