/*
 * Fetches day-by-day schedules over a date range for a single user key or a collection of keys,
 * going through the user repository and the schedule manager. It also exposes the default working
 * seconds per day.
 */
package com.pridedor.jira.plan.core.util;

import com.google.common.collect.Maps;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.core.userschedule.api.UserScheduleManager;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ScheduleHelper {

    @Autowired
    private UserRepository userRepository;
    @Autowired
    private UserScheduleManager userScheduleManager;

    public long getDefaultWorkingSecondsPerDay() {
        return userScheduleManager.getDefaultWorkingSeconds();
    }

    public Map<String, List<DaySchedule>> getUserScheduleMap(
            Collection<String> assigneeKeys, LocalDateRange dateRange) {
        Map<String, List<DaySchedule>> userSchedulesMap = Maps.newHashMap();
        for (String assigneeKey : assigneeKeys) {
            List<DaySchedule> userSchedule = getUserSchedule(assigneeKey, dateRange);
            // Keys whose schedule is null are left out, so callers must treat a missing key as no
            // schedule. A duplicate key simply overwrites its own entry.
            if (userSchedule != null) {
                userSchedulesMap.put(assigneeKey, userSchedule);
            }
        }
        return userSchedulesMap;
    }

    public List<DaySchedule> getUserSchedule(
            String userKey, LocalDateRange dateRange) {
        // Uses the repository's even-when-unknown lookup, unlike the request-cache user lookup in
        // AllocationCommitmentHelper.
        TempoUser user = userRepository.getUserByKeyEvenWhenUnknown(userKey);
        return userScheduleManager.getUserSchedule(user, dateRange);
    }
}
