/*
 * Outcomes of IndexVariance.getStatus for an index versus its reference.
 */
package com.pridedor.folio.model.indexes;

public enum IndexVarianceStatus {
    IMPROVEMENT, DEGRADATION, WARNING, NONE
}
