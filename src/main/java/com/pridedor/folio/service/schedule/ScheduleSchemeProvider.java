package com.pridedor.folio.service.schedule;

import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.holiday.api.SchemeHolidays;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.util.fugue.Maybe;

/**
 * Scheme resolution for folio members. The Maybe-returning lookups yield an empty result when
 * nothing resolves, while the Integer-only lookups fall back to the default scheme instead of
 * returning nothing.
 */
public interface ScheduleSchemeProvider {

    /**
     * Resolve workload scheme for a user on a Folio
     *
     * @param folio    Folio scheme in which the Folio workload scheme is taken in case user scheme is not set
     * @param position Position determining scheme lookup
     * @return workload scheme of the user or None
     */
    Maybe<WorkloadScheme> getWorkloadScheme(Folio folio, Position position);

    /**
     * Resolve workload scheme for a {@param workloadSchemeId} on a Folio
     *
     * @param folio            Folio scheme in which the Folio workload scheme is taken in case user scheme is not set
     * @param workloadSchemeId Workload scheme ID determining scheme lookup
     * @return workload scheme of the user or None
     */
    Maybe<WorkloadScheme> getWorkloadScheme(Folio folio, Integer workloadSchemeId);

    /**
     * Resolve holiday scheme for a user on a Folio
     *
     * @param folio    Folio scheme in which the Folio holiday scheme is taken in case user scheme is not set
     * @param position Position determining scheme lookup
     * @return holiday scheme of the user or None
     */
    Maybe<HolidayScheme> getHolidayScheme(Folio folio, Position position);

    /**
     * Resolve holiday scheme for a {@param holidaySchemeId} on a Folio
     *
     * @param folio           Folio scheme in which the Folio holiday scheme is taken in case user scheme is not set
     * @param holidaySchemeId Holiday scheme ID determining scheme lookup
     * @return holiday scheme of the user or None
     */
    Maybe<HolidayScheme> getHolidayScheme(Folio folio, Integer holidaySchemeId);

    /**
     * Resolve holiday scheme holidays for the given position and folio
     *
     * @param folio    the given folio
     * @param position the given position
     * @return an Option of SchemeHolidays for the given resource
     */
    Maybe<SchemeHolidays> getSchemeHolidays(Folio folio, Position position);

    /**
     * Resolve holiday scheme holidays for a {@param holidaySchemeId} on a Folio
     *
     * @param folio           Folio scheme in which the Folio holiday scheme is taken in case user scheme is not set
     * @param holidaySchemeId Holiday scheme ID determining scheme lookup
     * @return Option of SchemeHolidays in case a valid scheme is resolved
     */
    Maybe<SchemeHolidays> getSchemeHolidays(Folio folio, Integer holidaySchemeId);

    /**
     * Get the holiday schedule for the given scheme.
     *
     * @param holidaySchemeId the scheme id
     * @return either the {@code HolidayScheme} with the given id or the default holiday scheme if there was no
     *          scheme by the id
     */
    HolidayScheme getHolidayScheme(Integer holidaySchemeId);

    /**
     * Get the working schedule for the given scheme.
     *
     * @param workloadSchemeId the scheme id
     * @return either the {@code WorkloadScheme} with the given id or the default workload scheme if there was no
     *           scheme by the id
     */
    WorkloadScheme getWorkloadScheme(Integer workloadSchemeId);
}
