/*
 * Turns a model Index into a serializable triple of id, value and status, and offers a Guava
 * predicate for finding entries by id.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.google.common.base.Predicate;
import com.pridedor.folio.model.indexes.Index;
import com.pridedor.folio.web.rest.RestTemplate;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;

/**
 * View object: Index
 * Converted from {@link Index}
 */
@XmlRootElement
public class IndexEntry extends RestTemplate {

    @XmlElement
    public String id;

    @XmlElement
    public BigDecimal value;

    @XmlElement
    public String status;

    public IndexEntry() {
    }

    public IndexEntry(String id, BigDecimal value, String status) {
        this.id = id;
        this.value = value;
        this.status = status;
    }

    public IndexEntry(Index index) {
        this(index.getId(), index.getValue(), index.getStatus());
    }

    /**
     * The index must be non-null; a null value becomes zero with status na while the id is kept,
     * so an index with id X and no value serializes as X, 0, na.
     */
    public static IndexEntry zeroIfNull(Index index) {
        return index.getValue() == null ? new IndexEntry(index.getId(), BigDecimal.ZERO, "na")
            : new IndexEntry(index);
    }

    public static class Predicates {
        public static Predicate<IndexEntry> withId(final String indexId) {
            return new Predicate<IndexEntry>() {
                @Override
                public boolean apply(IndexEntry indexEntry) {
                    // Null entries never match; StringUtils.equals is null-safe, so a null indexId
                    // matches entries whose id is null.
                    return indexEntry != null && StringUtils.equals(indexId, indexEntry.id);
                }
            };
        }
    }
}
