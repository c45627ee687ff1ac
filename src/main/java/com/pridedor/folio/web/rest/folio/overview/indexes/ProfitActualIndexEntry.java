/*
 * Entry that shows the index value as an accounting amount, or the no-values label for a null
 * value. It leaves isIndex unset and adds no warning note.
 */
package com.pridedor.folio.web.rest.folio.overview.indexes;

import com.pridedor.folio.model.indexes.Index;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;

public class ProfitActualIndexEntry extends AbstractIndexEntry {

    public ProfitActualIndexEntry(CommonI18nHelper labels, Index index, Index referenceIndex) {
        super(labels, index, referenceIndex);
       displayValue = index.getValue() == null ? labels.get(Labels.NO_VALUES) : labels.toAccountingAmount(index.getValue());
    }

    /**
     * Passes a null reference, so the superclass skips the variance.
     */
    public ProfitActualIndexEntry(CommonI18nHelper labels, Index index) {
        this(labels, index, null);
    }

}
