/*
 * Base for the index types: holds an index type, a cost-or-revenue side and a value that each
 * subclass fills in its own constructor, and answers the shared Index queries from those fields.
 * The id is the type's key unless a subclass overrides it, and a variance pairs this index with a
 * reference index.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;

import java.io.Serializable;
import java.math.BigDecimal;

public abstract class AbstractIndex implements Index, Serializable {

    protected BigDecimal value;
    protected IndexType indexType;
    protected CostOrRevenue costOrRevenue;

    protected AbstractIndex(IndexType indexType, CostOrRevenue costOrRevenue) {
        this.indexType = indexType;
        this.costOrRevenue = costOrRevenue;
    }

    @Override
    public String getId() {
        return this.indexType.getKey();
    }

    @Override
    public IndexType getType() {
        return this.indexType;
    }

    @Override
    public CostOrRevenue costOrRevenue() {
        return costOrRevenue;
    }

    public boolean isRevenue() {
        return this.costOrRevenue != null && this.costOrRevenue.equals(CostOrRevenue.REVENUES) ;
    }

    @Override
    public BigDecimal getValue() {
        return this.value;
    }

    @Override
    public IndexVariance varianceTo(Index referenceIndex) {
        return new IndexVariance(this, referenceIndex);
    }

}
