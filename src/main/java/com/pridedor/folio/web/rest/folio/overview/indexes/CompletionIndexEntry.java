/*
 * Index entry flagged with isIndex that shows its value as a percentage, calling toPercent with 2
 * as the extra argument. A null index value shows the no-values label instead. One constructor
 * also rebuilds the description with caller-supplied names.
 */
package com.pridedor.folio.web.rest.folio.overview.indexes;

import com.pridedor.folio.model.indexes.Index;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;

public class CompletionIndexEntry extends AbstractIndexEntry {

    public CompletionIndexEntry(CommonI18nHelper labels, Index index, Index referenceIndex) {
        super(labels, index, referenceIndex);
        this.isIndex = true;
        this.displayValue = index.getValue() == null ? labels.get(Labels.NO_VALUES) : labels.toPercent(index.getValue(), 2);
    }

    /**
     * Overwrites the description set by the superclass, resolving it again with names as label
     * arguments. A call with exactly three arguments binds to the other constructor, not this one.
     */
    public CompletionIndexEntry(CommonI18nHelper labels, Index index, Index referenceIndex, String... names) {
        super(labels, index, referenceIndex);
        this.isIndex = true;
        this.description = labels.get(index.getType().getDescription(), names);
        this.displayValue = index.getValue() == null ? labels.get(Labels.NO_VALUES) : labels.toPercent(index.getValue(), 2);
    }


    /**
     * Passes a null reference, so the variance fields stay null.
     */
    public CompletionIndexEntry(CommonI18nHelper labels, Index index) {
        this(labels, index, null);
    }

}
