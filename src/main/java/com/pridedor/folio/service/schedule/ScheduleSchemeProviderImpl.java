/*
 * Resolves the workload and holiday schemes for a folio position through a fallback chain: the
 * position's own scheme id, then the member's user scheme, then the folio's scheme, and for id
 * lookups the service default. Position-based methods look up the member through the user
 * repository and hand user, folio and id to the three-argument resolvers, which delegate to the
 * id, user and folio helpers below. getSchemeHolidays reuses that resolution and loads the chosen
 * scheme's holidays within the folio period.
 */
package com.pridedor.folio.service.schedule;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.core.holiday.api.HolidayManager;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.holiday.api.HolidayService;
import com.pridedor.core.holiday.api.SchemeHolidays;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.time.WorkingScheduleFactory;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ScheduleSchemeProviderImpl implements ScheduleSchemeProvider {

    @Autowired
    private HolidayService holidayService;
    @Autowired
    private WorkloadService workloadService;
    @Autowired
    private HolidayManager holidayManager;
    @Autowired
    private UserRepository userRepository;

    @Override
    public Maybe<WorkloadScheme> getWorkloadScheme(final Folio folio, final Position position) {
        // If no user comes back for the member key, positionUser is null and a position without
        // its own scheme id falls through to the folio's scheme.
        TempoUser positionUser = userRepository.getUserByKey(position.getMember());
        return Option.option(getWorkloadScheme(folio, positionUser, position.getWorkloadSchemeId()));
    }

    @Override
    public Maybe<WorkloadScheme> getWorkloadScheme(Folio folio, Integer workloadSchemeId) {
        return Option.option(getWorkloadScheme(folio, null, workloadSchemeId));
    }

    @Override
    public Maybe<HolidayScheme> getHolidayScheme(Folio folio, Position position) {
        TempoUser positionUser = userRepository.getUserByKey(position.getMember());
        return Option.option(getHolidayScheme(folio, positionUser, position.getHolidaySchemeId()));
    }

    @Override
    public Maybe<HolidayScheme> getHolidayScheme(Folio folio, Integer holidaySchemeId) {
        return Option.option(getHolidayScheme(folio, null, holidaySchemeId));
    }

    @Override
    public Maybe<SchemeHolidays> getSchemeHolidays(Folio folio, Position position) {
        // Holidays come from the scheme this position resolves to, limited to the folio period's
        // date range; when no scheme is defined, the null result is wrapped instead.
        final Maybe<HolidayScheme> holidayScheme = getHolidayScheme(folio, position);
        SchemeHolidays schemeHolidays = holidayScheme.isDefined() ? holidayManager.getAllHolidaysInPeriodForHolidayScheme(holidayScheme.get().getId(), folio.getPeriod().dateRange()) : null;
        return Option.option(schemeHolidays);
    }

    @Override
    public Maybe<SchemeHolidays> getSchemeHolidays(Folio folio, Integer holidaySchemeId) {
        final Maybe<HolidayScheme> holidayScheme = getHolidayScheme(folio, holidaySchemeId);
        SchemeHolidays schemeHolidays = holidayScheme.isDefined() ? holidayManager.getAllHolidaysInPeriodForHolidayScheme(holidayScheme.get().getId(), folio.getPeriod().dateRange()) : null;
        return Option.option(schemeHolidays);
    }

    /**
     * Calculate user workload scheme
     *
     * @param folio           folio with default scheme participating in fallback procedure
     * @param teamMemberUser  user which scheme should be selected
     * @param workloadSchemeId Integer position workload scheme id
     * @return correct WorkloadScheme for the user
     */
    public WorkloadScheme getWorkloadScheme(Folio folio, TempoUser teamMemberUser, Integer workloadSchemeId) {
        // A position without its own scheme id takes the member's scheme when a user is known,
        // otherwise the folio's scheme.
        if (workloadSchemeId == null) {
            return (teamMemberUser != null) ? getWorkloadScheme(teamMemberUser) : getWorkloadScheme(folio);
        } else {
            // FOLIO_DEFAULT points to the folio's scheme; any other id is looked up directly,
            // falling back to the default workload scheme when the service finds none.
            return workloadSchemeId.equals(WorkingScheduleFactory.FOLIO_DEFAULT) ? getWorkloadScheme(folio) : getWorkloadScheme(workloadSchemeId);
        }
    }

    /**
     * Calculate user holiday scheme
     *
     * @param folio           folio with default scheme participating in fallback procedure
     * @param teamMemberUser  user which scheme should be selected
     * @param holidaySchemeId Integer position holiday scheme id
     * @return correct HolidayScheme for the user
     */
    public HolidayScheme getHolidayScheme(Folio folio, TempoUser teamMemberUser, Integer holidaySchemeId) {
        if (holidaySchemeId == null) {
            // For example, a null id with a known user yields that user's holiday scheme, while a
            // null id with no user yields the folio's scheme, or null if the folio has no holiday
            // scheme id.
            return (teamMemberUser != null) ? getHolidayScheme(teamMemberUser) : getHolidayScheme(folio);
        } else {
            return holidaySchemeId.equals(WorkingScheduleFactory.FOLIO_DEFAULT) ? getHolidayScheme(folio) : getHolidayScheme(holidaySchemeId);
        }
    }

    @Override
    public HolidayScheme getHolidayScheme(Integer holidaySchemeId) {
        ServiceOutcome<HolidayScheme> holidayScheme = holidayService.getHolidayScheme(holidaySchemeId);

        // An invalid outcome and a valid outcome holding null are both treated as not found.
        return holidayScheme.isValid() && holidayScheme.get() != null ? holidayScheme.get() : getDefaultHolidayScheme();
    }

    @Override
    public WorkloadScheme getWorkloadScheme(Integer workloadSchemeId) {
        WorkloadScheme workloadScheme = workloadService.getScheme(workloadSchemeId);

        return workloadScheme == null ? getDefaultWorkloadScheme() : workloadScheme;
    }

    private HolidayScheme getHolidayScheme(TempoUser teamMemberUser) {
        if (teamMemberUser == null) {
            return getDefaultHolidayScheme();
        } else {
            ServiceOutcome<HolidayScheme> userHolidayScheme = holidayService.getUserScheme(teamMemberUser);
            // The user's scheme is used whenever the outcome is valid; an invalid outcome falls
            // back to the default scheme.
            return userHolidayScheme.isValid() ? userHolidayScheme.get() : getDefaultHolidayScheme();
        }
    }

    private HolidayScheme getHolidayScheme(Folio folio) {
        // Null when the folio has no holiday scheme id; otherwise the scheme by that id, with the
        // default-scheme fallback.
        return folio.getHolidaySchemeId() == null ? null : getHolidayScheme(folio.getHolidaySchemeId());
    }

    private WorkloadScheme getWorkloadScheme(TempoUser teamMemberUser) {
        // The user's workload scheme is returned as the service gives it; the default is used only
        // when no user is passed.
        return teamMemberUser == null ? getDefaultWorkloadScheme() : workloadService.getUserScheme(teamMemberUser);
    }

    private WorkloadScheme getWorkloadScheme(Folio folio) {
        return folio.getWorkloadSchemeId() == null ? null : getWorkloadScheme(folio.getWorkloadSchemeId());
    }

    private WorkloadScheme getDefaultWorkloadScheme() {
        return workloadService.getDefaultScheme();
    }

    private HolidayScheme getDefaultHolidayScheme() {
        final ServiceOutcome<HolidayScheme> defaultHolidayScheme = holidayService.getDefaultScheme();
        // The default holiday scheme is itself null when the service outcome is invalid, so the
        // fallback chain can still end in null.
        return defaultHolidayScheme.isValid() ? defaultHolidayScheme.getReturnedValue() : null;

    }
}
