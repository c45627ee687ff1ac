/*
 * Choices for deriving a completion ratio: effort estimate, calendar or worked hours.
 */
package com.pridedor.folio.model;

public enum CompletionRatioMethod {
    BASED_ON_EFFORT_ESTIMATE,
    BASED_ON_CALENDAR,
    BASED_ON_WORKED_HOURS,
}
