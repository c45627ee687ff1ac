/*
 * Chooses how much a recurrence text shows: all parts, no dates, or short.
 */
package com.pridedor.folio.service.recurrence;

public enum RecurrenceStyle {
    COMPLETE, COMPLETE_WITHOUT_DATES, SHORT;
}
