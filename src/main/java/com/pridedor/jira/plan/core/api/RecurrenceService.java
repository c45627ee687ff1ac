package com.pridedor.jira.plan.core.api;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

/**
 * Expands an allocation into the start and end date pairs of its series.
 */
public interface RecurrenceService {
    List<Pair<LocalDate, LocalDate>> getAllocationsSeriesDates(Allocation allocation);
}
