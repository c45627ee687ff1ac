/*
 * Pairs a Folio with its planned allocations and reports the hours they allocate and the date span
 * they cover inside the folio's period. inHours asks the AllocationService for allocated seconds
 * per allocation over one time frame, sums them and converts the sum to hours.
 * getAllocationPeriodInFolioTimeFrame takes the earliest start and the latest end across the
 * allocations and clips that span to the folio period.
 */
package com.pridedor.folio.model.member;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public class PlannedEffort
{    		
	    private Folio folio;
	    private List<Allocation> plannedAllocations;

	    public PlannedEffort(Folio folio, List<Allocation> plannedAllocations)
	    {
	    	this.folio = folio;
	    	this.plannedAllocations = plannedAllocations;
	    }
	    
		public Folio getFolio() 
		{
			return folio;
		}

		public List<Allocation> getPlannedAllocations() 
		{
			return plannedAllocations;
		}

	    public BigDecimal inHours(final AllocationService allocationService, Period period)
	    {
	      long totalPlannedSeconds = 0;
	      // A new cache is made per call, so cached lookups are reused across the allocations of
	      // this call only.
	      final PlanCoreRequestCache planCoreRequestCache = new PlanCoreRequestCache();
	      
	      for (final Allocation plannedAllocation : plannedAllocations)
	        totalPlannedSeconds += 
	          allocationService.getAllocatedSeconds(plannedAllocation, period == null ? folio.getPeriod().toPlannerTimeFrame() : period.toPlannerTimeFrame(), 
	        		                                planCoreRequestCache);

	      // Seconds are summed as a long and converted once at the end, e.g. 7200 + 3600 seconds
	      // are passed as 10800.
	      return TimeUtils.secondsToHours(BigDecimal.valueOf(totalPlannedSeconds));
	    }

	    public Maybe<Period> getAllocationPeriodInFolioTimeFrame()
	    {
	      // A null or empty list yields none before any dates are read.
	      if (plannedAllocations == null || plannedAllocations.isEmpty())
	        return Option.none();

	      LocalDate earliestStartDate = null;
	      LocalDate latestEndDate = null;

	      for (Allocation plannedAllocation : plannedAllocations)
	      {
	        // The span runs from the earliest start to the latest end, gaps included: allocations
	        // on days 1–10 and 15–20 give days 1–20.
	        if (earliestStartDate == null || earliestStartDate.isAfter(plannedAllocation.getStartDate()))
	          earliestStartDate = plannedAllocation.getStartDate();

	        if (latestEndDate == null || latestEndDate.isBefore(plannedAllocation.getEndDate()))
	          latestEndDate = plannedAllocation.getEndDate();
	      }
	      
	      final Period allocationPeriodInFolioTimeFrame = folio.getPeriod().intersect(Period.fromPlannerTimeFrame(Pair.of(earliestStartDate, latestEndDate)));
	      
	      // With no overlap between the span and the folio period the intersection is invalid, and
	      // a typed none is returned.
	      return allocationPeriodInFolioTimeFrame.isValid() ? 
	    		 Option.some(allocationPeriodInFolioTimeFrame) : Option.none(Period.class);

	    }

}
