/*
 * Two ways to measure task progress: worklogs or remaining estimate.
 */
package com.pridedor.folio.model;

public enum TaskProgressMethod {
    BASED_ON_WORKLOGS,
    BASED_ON_REMAINING_ESTIMATE
}
