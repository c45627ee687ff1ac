/*
 * Answers folio questions for plan allocations: whether a user may edit a folio, and how many
 * seconds of capacity the allocation's assignee has on the allocation's folio, either in total for
 * a date range or per day. The allocation's scope id is read as the folio id, and its assignee key
 * picks the staff member. The per-day figure reuses the range total, taken over the allocation's
 * own dates.
 */
package com.pridedor.folio.service.planallocation;

import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.platform.api.user.TempoUser;

public class FolioPlanAllocationHelperImpl implements FolioPlanAllocationHelper
{
    private final FolioDao folioDao;
    private final FolioUserService folioUserService;
    private final PositionDao positionDao;

    public FolioPlanAllocationHelperImpl(
            FolioDao folioDao,
            FolioUserService folioUserService,
            PositionDao positionDao
    )
    {
        this.folioDao = folioDao;
        this.folioUserService = folioUserService;
        this.positionDao = positionDao;
    }

    @Override
    public boolean canUserEditFolio(TempoUser user, long folioId)
    {
        Folio folio = folioDao.load(folioId);
        FolioUser folioUser = folioUserService.getFolioUser(user);
        return folioUser.canEdit(folio);
    }

    @Override
    public long getFolioAllocatedSecondsPerDay(Allocation allocation)
    {
        LocalDateRange dateRange = allocation.getDateRange();
        Period period = Period.fromDateRange(dateRange);
        long totalAllocatedSeconds = getFolioAllocatedSecondsForDateRange(allocation, dateRange);
        // This is integer division, so the remainder is dropped: for example, 100000 seconds over
        // 3 days gives 33333. A zero day count throws ArithmeticException.
        return totalAllocatedSeconds / period.daysBetween();
    }

    @Override
    public long getFolioAllocatedSecondsForDateRange(Allocation allocation, LocalDateRange dateRange)
    {
        long folioId = allocation.getScopeId();
        Folio folio = folioDao.load(folioId);
        // A folio or member that cannot be found gives zero seconds rather than an error, so
        // callers cannot tell a missing member from one with no capacity.
        if (folio == null) {
            return 0L;
        }
        Position folioStaffMember = positionDao.getMember(folio, allocation.getAssigneeKey(), false);
        if (folioStaffMember == null) {
            return 0L;
        }
        // The member's allocations and work schedule are loaded before its capacity for the period
        // is read.
        positionDao.initializeAllocations(folio, folioStaffMember);
        positionDao.initializeWorkSchedule(folio, folioStaffMember);
        ResourceCapacity folioStaffMemberCapacity = folioStaffMember.getCapacity(Period.fromDateRange(dateRange), folio);
        // longValue drops any fraction left after converting hours to seconds.
        return TimeUtils.hoursToSeconds(folioStaffMemberCapacity.inHours()).longValue();
    }
}
