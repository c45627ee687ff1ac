/*
 * Remembers the results of user, permission and schedule lookups so each distinct lookup reaches
 * its service once for the life of an instance. Each getter takes the service it delegates to as
 * an argument and builds a string key from a user key and the two dates of the range. The service
 * is called only on a miss, and whatever it returns is stored, null included. Schedule and
 * working-day lookups also accept a null user, ask for default-scheme data instead, and key it
 * under a fixed placeholder. No entry is ever removed, so results stay as they were on the first
 * call.
 */
package com.pridedor.jira.plan.core.cache;

import com.atlassian.jira.permission.ProjectPermissions;
import com.google.common.collect.Maps;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.userschedule.api.DaySchedule;
import com.pridedor.core.userschedule.api.UserScheduleManager;
import com.pridedor.platform.api.security.PermissionRepository;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public class PlanCoreRequestCache
{

    /**
     * Keyed by user key, and a null user returned by the repository is stored like any other
     * value.
     */
    private Map<String, TempoUser> cachedUsers = Maps.newHashMap();

    private Map<String, Long> requiredSeconds = Maps.newHashMap();

    private Map<String, Long> defaultRequiredSeconds = Maps.newHashMap();

    private Map<String, List<DaySchedule>> userSchedules = Maps.newHashMap();

    private Map<String, Integer> workingDays = Maps.newHashMap();

    /**
     * Null means not loaded yet; unlike the maps, this holds a single set that is not keyed by
     * user.
     */
    private Set<PermissionRepository.ProjectIdentifier> projectsWithBrowsePermissions = null;

    public TempoUser getUserByKey(UserRepository userRepository, final String userKey)
    {
        // Testing containsKey rather than comparing get() with null lets a cached null return at
        // once instead of querying the repository again.
        if (cachedUsers.containsKey(userKey)) {
            return cachedUsers.get(userKey);
        }
        TempoUser user = userRepository.getUserByKey(userKey);
        cachedUsers.put(userKey, user);
        return user;
    }

    public long getRequiredSeconds(UserScheduleManager userScheduleManager, TempoUser user, Pair<LocalDate, LocalDate> duration)
    {
        // The user must not be null here, unlike in getUserSchedule; a user with key u1 gives a
        // key of the form u1:start:end.
        String key = getCacheKey(user.getKey(), duration.getLeft().toString(), duration.getRight().toString());

        if (requiredSeconds.containsKey(key)) {
            return requiredSeconds.get(key);
        }
        long value = userScheduleManager.getRequiredSeconds(user, LocalDateRange.withEndExclusive(duration));
        requiredSeconds.put(key, value);
        return value;
    }

    public long getRequiredSecondsForDefaultSchemes(UserScheduleManager userScheduleManager, Pair<LocalDate, LocalDate> duration)
    {
        // Kept in its own map, so the "default" prefix cannot clash with a real user key in
        // requiredSeconds.
        String key = getCacheKey("default", duration.getLeft().toString(), duration.getRight().toString());

        if (defaultRequiredSeconds.containsKey(key)) {
            return defaultRequiredSeconds.get(key);
        }
        long value = userScheduleManager.getRequiredSecondsForDefaultSchemes(LocalDateRange.withEndExclusive(duration));
        defaultRequiredSeconds.put(key, value);
        return value;
    }

    public List<DaySchedule> getUserSchedule(UserScheduleManager userScheduleManager, TempoUser user, Pair<LocalDate, LocalDate> duration)
    {
        String cacheKey = getCacheKey(user, duration);

        if (userSchedules.containsKey(cacheKey)) {
            return userSchedules.get(cacheKey);
        }
        // A null user means default-scheme data; both branches store into the same map under the
        // key built by getCacheKey.
        List<DaySchedule> value = user != null ? userScheduleManager.getUserSchedule(user, LocalDateRange.withEndExclusive(duration)) : userScheduleManager.getDefaultSchemesSchedule(LocalDateRange.withEndExclusive(duration));
        userSchedules.put(cacheKey, value);
        return value;
    }

    public int getNumberOfWorkingDays(UserScheduleManager userScheduleManager, TempoUser user, Pair<LocalDate, LocalDate> duration)
    {
        String cacheKey = getCacheKey(user, duration);

        if (workingDays.containsKey(cacheKey)) {
            return workingDays.get(cacheKey);
        }
        int value = user != null ? userScheduleManager.getNumberOfWorkingDays(user, LocalDateRange.withEndExclusive(duration)) : userScheduleManager.getNumberOfWorkingDaysForDefaultSchemes(LocalDateRange.withEndExclusive(duration));
        workingDays.put(cacheKey, value);
        return value;
    }

    private String getCacheKey(TempoUser user, Pair<LocalDate, LocalDate> duration)
    {
        // A null user is keyed by this fixed text, so all default-scheme lookups for the same
        // range share one entry.
        return getCacheKey(user != null ? user.getKey() : "DEFAULT_SCHEME_USER", duration.getLeft().toString(), duration.getRight().toString());
    }

    private String getCacheKey(String... keys)
    {
        return StringUtils.join(keys, ":");
    }

    public Set<PermissionRepository.ProjectIdentifier> getProjectsWithBrowsePermissions(TempoUser user, PermissionRepository permissionRepository)
    {
        // Only the first call reaches the repository; later calls return that set whatever user is
        // passed, unless the repository returned null.
        if (projectsWithBrowsePermissions == null) {
            projectsWithBrowsePermissions = permissionRepository.getProjectPermissions(user, new String[]{ProjectPermissions.BROWSE_PROJECTS.permissionKey()});
        }
        return projectsWithBrowsePermissions;
    }
}
