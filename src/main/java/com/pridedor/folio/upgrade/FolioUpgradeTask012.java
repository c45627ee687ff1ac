/*
 * Moves folio scheduling data onto the workload and holiday scheme services. When a default folio
 * loads, it is pointed at a workload scheme and its non-working dates become a new holiday scheme.
 * The scheme is a previously created one found by name, a new one built from the folio's week, or
 * the service's default scheme. After that, every folio's working week is completed to seven days.
 * Actual positions of user folios are switched to the folio default scheme ids, and finally the
 * position cache is cleared.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.core.holiday.api.Holiday;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.holiday.api.HolidayService;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.NwdDao;
import com.pridedor.folio.model.WorkingDay;
import com.pridedor.folio.model.WorkingDayDao;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.time.WorkingScheduleFactory;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.service.expense.CachedPosition;
import com.pridedor.folio.util.FolioCommand;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import net.java.ao.Query;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask012 extends AbstractFolioUpgradeTask {
    /**
     * getWorkloadScheme matches this name case-insensitively, so a scheme created by an earlier
     * run is reused instead of created again.
     */
    private static final String WORKLOAD_SCHEME_NAME = "FOLIO's Default Workload Scheme";
    private static final String WORKLOAD_SCHEME_DESC = "Workload Scheme created by tempo folio";
    /**
     * Nothing here looks up an existing holiday scheme by this name, so each run that finds
     * non-working dates creates a new holiday scheme.
     */
    private static final String HOLIDAY_SCHEME_NAME = "FOLIO's Default Holiday Scheme";
    private static final String HOLIDAY_SCHEME_DESC = "Holiday Scheme created by tempo folio";

    @Autowired
    private NwdDao nwdDao;
    @Autowired
    private FolioDao folioDao;
    @Autowired
    private PositionDao positionDao;
    @Autowired
    private WorkingDayDao workingDayDao;
    @Autowired
    private HolidayService holidayService;
    @Autowired
    private WorkloadService workloadService;
    @Autowired
    private CachedPosition positionCache;

    @Override
    protected void performUpgrade() throws Exception {
        Folio defaultFolio = folioDao.loadDefaultFolio();
        // When no default folio loads, both scheme migrations and the cache reset are skipped, but
        // the working-day and position migrations still run.
        if (defaultFolio != null) {
            migrateToWorkloadScheme(defaultFolio);
            migrateToHolidayScheme(defaultFolio);
            folioDao.resetCachedDefaultFolio();
        }
        // This runs after the default folio's week has been read for the workload scheme. Both
        // steps use the same defaults, 8 hours for null and 0 for a missing day, so the created
        // scheme matches the completed week.
        migrateFolioWorkingDays();
        migrateAllMembersToFoliosSchemes();
        positionCache.clear();
    }

    /**
     * Only actual positions of user folios are touched. Non-revenue ones are always switched to
     * the folio default schemes, while revenue ones are switched only when getMember returns null
     * for their member in this folio.
     */
    private void migrateAllMembersToFoliosSchemes() {
        for (Folio folio : folioDao.getAllUserFolios()) {
            for (Position position : positionDao.getAllRawPositions(Query.select(StringUtils.join(Position.fields(), ",")).where("FOLIO_ID = ? AND ACTUAL = ? AND REVENUE = ?", folio.getId(), true, false))) {
                position.setWorkloadSchemeId(WorkingScheduleFactory.FOLIO_DEFAULT);
                position.setHolidaySchemeId(WorkingScheduleFactory.FOLIO_DEFAULT);
                positionDao.update(null, folio, position);
            }
            for (Position position : positionDao.getAllRawPositions(Query.select(StringUtils.join(Position.fields(), ",")).where("FOLIO_ID = ? AND ACTUAL = ? AND REVENUE = ?", folio.getId(), true, true))) {
                // A revenue position whose member resolves in this folio keeps its current
                // workload and holiday scheme ids.
                if (positionDao.getMember(folio, position.getMember()) == null) {
                    position.setWorkloadSchemeId(WorkingScheduleFactory.FOLIO_DEFAULT);
                    position.setHolidaySchemeId(WorkingScheduleFactory.FOLIO_DEFAULT);
                    positionDao.update(null, folio, position);
                }
            }
        }
    }

    /**
     * Completes each folio's week to entries for days 1 to 7 and writes the full list back. For
     * example, a folio with days 1 to 5 and null hours ends with days 1 to 5 at 8 hours, and days
     * 6 and 7 are added at 0 hours.
     */
    private void migrateFolioWorkingDays() {
        folioDao.doWithAllFolios(new FolioCommand() {
            @Override
            public void executeOn(Folio folio) {
                // Added days go into this copy, not into the list returned by the folio.
                List<WorkingDay> workingDays = Lists.newArrayList(folio.getWorkingDays());
                for (int i = 1; i <= 7; i++) {
                    Maybe<WorkingDay> workingWeekDay = WorkingDay.getWeekDay(workingDays, i);
                    if (workingWeekDay.isDefined()) {
                        if (workingWeekDay.get().getHours() == null) {
                            // The existing WorkingDay object is changed in place, and the copied
                            // list holds the same object, so updateWorkingDays writes the new
                            // hours.
                            workingWeekDay.get().setHours(8D);
                        }
                    } else {
                        workingDays.add(WorkingDay.createWorkingDay(i, 0D));
                    }
                }
                workingDayDao.updateWorkingDays(null, folio.getId(), workingDays);
            }
        });
    }

    private void migrateToWorkloadScheme(Folio defaultFolio) {
        defaultFolio.setWorkloadSchemeId(getOrCreateDefaultWorkloadScheme(defaultFolio).getId());
        folioDao.update(null, defaultFolio);
    }

    /**
     * Prefers a scheme already named with the workload constant. Otherwise, when the folio's week
     * differs from the service default's days, it creates a scheme from the folio's week and looks
     * it up again by name. It falls back to the service default when that lookup finds nothing,
     * when creation throws, or when the weeks are equal.
     */
    private WorkloadScheme getOrCreateDefaultWorkloadScheme(Folio defaultFolio) {
        WorkloadScheme defaultWorkloadScheme = workloadService.getDefaultScheme();
        Map<Integer, WorkloadScheme.WorkloadSchemeDay> tempoDays =
                defaultWorkloadScheme == null
                        ? new HashMap<Integer, WorkloadScheme.WorkloadSchemeDay>()
                        : defaultWorkloadScheme.getDays();
        Map<Integer, WorkloadScheme.WorkloadSchemeDay> folioDays = getWeeklyScheduleAsWorkloadSchemeDays(defaultFolio);
        Maybe<WorkloadScheme> folioDefaultWorkloadScheme = getWorkloadScheme(WORKLOAD_SCHEME_NAME);
        if (folioDefaultWorkloadScheme.isDefined()) {
            return folioDefaultWorkloadScheme.get();

        } else if (!workloadSchemeDaysMatches(tempoDays, folioDays)) {
            try {
                // folioDays always holds keys 1 to 7, so each get here finds a day.
                workloadService.createScheme(new WorkloadScheme.Builder()
                        .withName(WORKLOAD_SCHEME_NAME)
                        .withDescription(WORKLOAD_SCHEME_DESC)
                        .addDay(new WorkloadScheme.WorkloadSchemeDay(1, folioDays.get(1).getRequiredSeconds()))
                        .addDay(new WorkloadScheme.WorkloadSchemeDay(2, folioDays.get(2).getRequiredSeconds()))
                        .addDay(new WorkloadScheme.WorkloadSchemeDay(3, folioDays.get(3).getRequiredSeconds()))
                        .addDay(new WorkloadScheme.WorkloadSchemeDay(4, folioDays.get(4).getRequiredSeconds()))
                        .addDay(new WorkloadScheme.WorkloadSchemeDay(5, folioDays.get(5).getRequiredSeconds()))
                        .addDay(new WorkloadScheme.WorkloadSchemeDay(6, folioDays.get(6).getRequiredSeconds()))
                        .addDay(new WorkloadScheme.WorkloadSchemeDay(7, folioDays.get(7).getRequiredSeconds())).build());

                // The result of createScheme is not used; the new scheme is found again by name.
                folioDefaultWorkloadScheme = getWorkloadScheme(WORKLOAD_SCHEME_NAME);
                return folioDefaultWorkloadScheme.isDefined() ? folioDefaultWorkloadScheme.get() : defaultWorkloadScheme;
            } catch (Exception ex) {
                log.error("Failed to create the default workload scheme");
                return defaultWorkloadScheme;
            }
        } else {
            return defaultWorkloadScheme;
        }
    }

    /**
     * Returns the first scheme whose name equals the given one ignoring case, or none.
     */
    private Maybe<WorkloadScheme> getWorkloadScheme(String name) {
        for (WorkloadScheme workloadScheme : workloadService.getAllSchemes()) {
            if (workloadScheme.getName().equalsIgnoreCase(name)) {
                return Option.some(workloadScheme);
            }
        }
        return Option.none();
    }

    /**
     * Converts days 1 to 7 into required seconds. Hours are multiplied by SECONDS_PER_HOUR and
     * truncated to int, so 7.5 hours becomes 7.5 × SECONDS_PER_HOUR. A missing day gives 0, and a
     * day with null hours counts as 8 hours.
     */
    private Map<Integer, WorkloadScheme.WorkloadSchemeDay> getWeeklyScheduleAsWorkloadSchemeDays(Folio folio) {
        List<WorkingDay> workingDays = folio.getWorkingDays();
        Map<Integer, WorkloadScheme.WorkloadSchemeDay> days = Maps.newHashMap();
        for (int i = 1; i < 8; i++) {
            int weekDayTimeInSecond = 0;
            Maybe<WorkingDay> workingWeekDay = WorkingDay.getWeekDay(workingDays, i);
            if (workingWeekDay.isDefined()) {
                if (workingWeekDay.get().getHours() != null) {
                    weekDayTimeInSecond = (int) (workingWeekDay.get().getHours() * EffortService.SECONDS_PER_HOUR.intValue());
                } else {
                    weekDayTimeInSecond = (int) (8D * EffortService.SECONDS_PER_HOUR.intValue());
                }
            }
            days.put(i, new WorkloadScheme.WorkloadSchemeDay(i, weekDayTimeInSecond));
        }
        return days;
    }

    /**
     * Returns false at the first key of days1 whose required seconds differ in days2. Otherwise
     * the two maps match only when their sizes are equal, so an empty days1 matches only an empty
     * days2.
     */
    private boolean workloadSchemeDaysMatches(Map<Integer, WorkloadScheme.WorkloadSchemeDay> days1, Map<Integer, WorkloadScheme.WorkloadSchemeDay> days2) {
        for (Integer day : days1.keySet()) {
            if (days1.get(day).getRequiredSeconds() != days2.get(day).getRequiredSeconds()) {
                return false;
            }
        }
        return days1.size() == days2.size();
    }

    /**
     * Acts only when the default folio has non-working dates. It creates a holiday scheme and adds
     * one holiday per date, then assigns the scheme to the folio, saves it, and clears the stored
     * non-working dates. If the outcome is invalid, the error is only logged and the folio is left
     * unchanged.
     */
    private void migrateToHolidayScheme(Folio defaultFolio) {
        List<LocalDate> nwds = defaultFolio.getNonWorkingDates();
        if (!nwds.isEmpty()) {
            ServiceOutcome<HolidayScheme> so = holidayService.createHolidayScheme(new FolioHolidayScheme());
            if (so.isValid()) {
                HolidayScheme holidayScheme = so.getReturnedValue();
                for (int i = 0; i < nwds.size(); i++) {
                    // Holidays are numbered from 1 in list order, so the third date is named with
                    // count 3.
                    holidayService.addHoliday(holidayScheme.getId(), new FolioHoliday(holidayScheme.getId(), nwds.get(i), i + 1));
                }
                defaultFolio.setHolidaySchemeId(holidayScheme.getId());
                folioDao.update(null, defaultFolio);
                // The stored dates are cleared only after the folio has been saved with its new
                // holiday scheme id.
                nwdDao.updateNwds(null, defaultFolio.getId(), new ArrayList<>());
                folioDao.initializeNonWorkingDays(defaultFolio);
            } else {
                log.error("Failed to create the default holiday scheme");

            }
        }
    }

    /**
     * Minimal scheme passed to createHolidayScheme. Its -1 id is never used here, because the id
     * comes from the returned outcome.
     */
    private class FolioHolidayScheme implements HolidayScheme {

        @Override
        public int getId() {
            return -1;
        }

        @Override
        public String getName() {
            return HOLIDAY_SCHEME_NAME;
        }

        @Override
        public String getDescription() {
            return HOLIDAY_SCHEME_DESC;
        }

        public boolean isDefaultScheme() {
            return false;
        }

        public int getMemberCount() {
            return 0;
        }
    }

    /**
     * Value object given to addHoliday: one floating holiday per date, with a fixed duration of
     * 86400, id -1 and no description.
     */
    private class FolioHoliday implements Holiday {
        private int schemeId;
        private int count;
        private Date date;

        FolioHoliday(int schemeId, LocalDate date, int count) {
            this.schemeId = schemeId;
            // Joda converts the LocalDate to a Date at the start of that day in the default time
            // zone.
            this.date = date.toDate();
            this.count = count;
        }

        public int getId() {
            return -1;
        }

        public int getSchemeId() {
            return schemeId;
        }

        public String getName() {
            return "Holiday #" + count;
        }

        public String getDescription() {
            return null;
        }

        public long getDuration() {
            return 86400;
        }

        public Holiday.Type getType() {
            return Holiday.Type.floating;
        }

        @Override
        public Date getDate() {
            return date;
        }

        @Override
        public int compareTo(@Nonnull Holiday o) {
            // Holidays are ordered by date alone, so two holidays on the same date compare as
            // equal.
            return getDate().compareTo(o.getDate());
        }

    }
}
