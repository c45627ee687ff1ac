/*
 * Index entry flagged with isIndex that shows its value through labels.toDays, or the no-values
 * label when the value is null. Its only constructor takes a reference index, so callers must pass
 * one or an explicit null.
 */
package com.pridedor.folio.web.rest.folio.overview.indexes;

import com.pridedor.folio.model.indexes.Index;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TEACIndexEntry extends AbstractIndexEntry {


    public TEACIndexEntry(CommonI18nHelper labels, Index index, Index referenceIndex) {
        super(labels, index, referenceIndex);
        this.isIndex = true;
        this.displayValue = index.getValue() == null ? labels.get(Labels.NO_VALUES) : labels.toDays(index.getValue());
    }


}
