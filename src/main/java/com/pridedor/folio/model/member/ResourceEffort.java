/*
 * Works out a position's hours within a Period from two sources. The first is the explicit worked
 * hours, clipped to the period, where an entry overlapping one already kept is dropped. The second
 * is hours derived from the capacity those entries leave unused. getWorkedHours combines both,
 * sorts them by start date, filters them to the billable period and applies the overtime rule,
 * then caches the list until more hours are added. worked, overhead and getCosts are built on that
 * list or on the capacity. setPresentDay does not clear the cache, so it must be called before the
 * first getWorkedHours to take effect.
 */
package com.pridedor.folio.model.member;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.comparator.WorkedHoursStartComparator;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.util.EffortUtils;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

public class ResourceEffort
{
    private Period period;
    private Position position; 
    private Folio folio;
    private ResourceCapacity resourceCapacity;
    private List<WorkedHours> explicitWorkedHours = Lists.newArrayList();

    /**
     * Defaults to today. It bounds which capacity counts: synced positions lose the part of the
     * period up to this day, and unassigned actual positions count only from the day after.
     */
    private LocalDate presentDay;
    /**
     * Null means not yet computed; getWorkedHours fills it and addWorkedHours clears it.
     */
    private List<WorkedHours> calculatedEffort = null;
    
    public ResourceEffort(final Period period, Position position, Folio folio)
    {
    	this.period = period;
    	this.position = position;
    	this.folio = folio;
    	
    	this.presentDay = TimeUtils.today();
    	
    	addWorkedHours(position.getWorkedHours());
    	// The capacity check compares against the position's member, so a capacity for another
    	// resource fails construction.
    	setResourceCapacity(position.getCapacity(period, folio));
    }
    
    public void setPresentDay(LocalDate presentDay)
	{
		this.presentDay = presentDay;
	}

	/**
	 * Sums effort, overtime and planned effort over getWorkedHours and spans the earliest start to
	 * the latest end. Entries of 8 and 5 hours give 13. With no entries the span falls back to the
	 * period bounds.
	 */
	public WorkedHours worked()
    {
    	final WorkedHours total = new WorkedHours();
    	LocalDate effortStarted = null;
    	LocalDate effortEnded = null;
    	
    	for (final WorkedHours workedHours : getWorkedHours())
		{
			if (effortStarted == null || workedHours.getStartDate().isBefore(effortStarted))
    		  effortStarted = workedHours.getStartDate();
    	
    	    if (effortEnded == null || workedHours.getEndDate().isAfter(effortEnded))
     		  effortEnded = workedHours.getEndDate();

		    total.setEffort(total.getEffort().add(workedHours.getEffort()));
		    total.setOtEffort(total.getOtEffort().add(workedHours.getOtEffort()));
		    total.setPlannedEffort(total.getPlannedEffort().add(workedHours.getPlannedEffort()));
		}
    	
    	total.setStartDate(effortStarted == null ? this.period.start() : effortStarted);
    	total.setEndDate(effortEnded == null ? this.period.end() : effortEnded);
    	
    	return total;
    }
    
    private void setResourceCapacity(final ResourceCapacity resourceCapacity)
    {
    	// A null capacity is accepted. A non-null one must name the same resource as the
    	// position's member; StringUtils.equals counts two nulls as equal.
    	if (resourceCapacity != null && !StringUtils.equals(resourceCapacity.getResource(), this.position.getMember()))
    		throw new IllegalArgumentException("Resource of effort and capacity must match.");
    	
    	this.resourceCapacity = resourceCapacity;
    }
    
    public void addWorkedHours(final WorkedHours... workedHours)
    {
    	// A null varargs array is ignored.
    	if (workedHours != null)
    		addWorkedHours(Lists.newArrayList(workedHours));
    }

    public void addWorkedHours(final List<WorkedHours> workedHours)
    {
    	if (workedHours != null)
    	{
    		// The cache is cleared before the list changes, so the next getWorkedHours rebuilds
    		// it.
    		resetCachedData();
    	
    	    for (final WorkedHours someWorkedHours : workedHours)
    	    {
    		    // Each entry is clipped to this period. Entries outside it, or overlapping one
    		    // already kept, are dropped, so with overlaps the first one added wins.
    		    final Maybe<WorkedHours> workedInPeriod = someWorkedHours.forPeriod(this.period, this.position, this.folio);
    		    if (workedInPeriod.isDefined() && !workedInPeriod.get().intersectsWith(explicitWorkedHours))
    			  explicitWorkedHours.add(workedInPeriod.get());
    	    }
    	}
    	
    	// Runs even for a null list, keeping explicitWorkedHours ordered by start date for later
    	// steps.
    	Collections.sort(explicitWorkedHours, WorkedHoursStartComparator.byStartDate());
    }
    
    public List<WorkedHours> getWorkedHours()
    {
    	// Returns the cached list instance itself, so callers that change it change the cache.
    	if (this.calculatedEffort != null) return this.calculatedEffort;
    	
        final List<WorkedHours> allWorkedHours = Lists.newArrayList();
        
        for (final WorkedHours explicitEffort : explicitWorkedHours)
        {
        	// Planned effort is set on a copy, leaving the stored explicit entry unchanged by this
        	// and the later billable and overtime steps.
        	final WorkedHours explicitEffortCopy = explicitEffort.copy();
			explicitEffortCopy.setPlannedEffort(this.resourceCapacity.forPeriod(explicitEffort.getPeriod()).inHours());
        	allWorkedHours.add(explicitEffortCopy);
        }
        
        if (this.resourceCapacity != null)
        {
        	// Capacity is reduced by every explicit period. For JIRA-synced positions the part of
        	// the period ending on presentDay is also removed, so derived hours cover only the
        	// remaining days.
        	ResourceCapacity remainingCapacity = this.resourceCapacity.subtract(WorkedHours.periodsOf(explicitWorkedHours));
        	if (position.isSynchedWithJIRA())
        	{
        		Period effortPeriodUntilPresentDay = period.endingOn(presentDay);
        		if (effortPeriodUntilPresentDay.isValid())
        			remainingCapacity = remainingCapacity.subtract(Lists.newArrayList(effortPeriodUntilPresentDay));
        	}
        	
            final List<WorkedHours> workedHoursDerivedFromCapacity = getWorkedHoursDerivedFromCapacity(remainingCapacity);
            allWorkedHours.addAll(workedHoursDerivedFromCapacity);
        }
                
        // Sorting happens before the billable filter and overtime rule, so both work on the
        // merged, ordered list.
        Collections.sort(allWorkedHours, WorkedHoursStartComparator.byStartDate());       
        applyBillablePeriodAndRatio(allWorkedHours);
        applyOvertimeRuleOn(allWorkedHours);
        
        this.calculatedEffort = allWorkedHours;
        return allWorkedHours;
    }
    
    private List<WorkedHours> getWorkedHoursDerivedFromCapacity(ResourceCapacity resourceCapacity)
    {
    	final List<WorkedHours> workedHoursDerivedFromAllocations = Lists.newArrayList();
    	// Each aggregated segment with a defined period becomes one WorkedHours carrying the
    	// capacity's per-day effort; segments without a period are skipped.
    	final List<ResourceCapacity> splitRemainingAggregatedCapacities = resourceCapacity.splitByAggregatedAllocationPeriods();
        
    	for (final ResourceCapacity capacityForPeriodWithNoExplicitWorkedHours : splitRemainingAggregatedCapacities)
    	{
    		final Maybe<Period> capacityPeriod = capacityForPeriodWithNoExplicitWorkedHours.getPeriod();
        	if (capacityPeriod.isDefined())
        	{
        		Period derivedCapacityPeriod = capacityPeriod.get();
        		ResourceCapacity derivedCapacity = capacityForPeriodWithNoExplicitWorkedHours;
        		
        		//recalc to count capacity only after the present day for actual positions that are not assigned
        		if (position.isActual() && !position.isAssigned())
        		{
        		    // For example, a segment on days 1–10 with presentDay on day 4 becomes days
        		    // 5–10. If presentDay is on or after day 10 the result is invalid and the
        		    // segment is skipped.
        		    derivedCapacityPeriod = derivedCapacityPeriod.intersect(new Period(DateUtils.theDayAfter(presentDay), derivedCapacityPeriod.end()));
        			if (!derivedCapacityPeriod.isValid()) continue;
        			derivedCapacity = derivedCapacity.forPeriod(derivedCapacityPeriod);
        		}
        		
        		final WorkedHours derivedWorkedHours = new WorkedHours();
        		derivedWorkedHours.setStartDate(derivedCapacityPeriod.start());
        		derivedWorkedHours.setEndDate(derivedCapacityPeriod.end());
        		derivedWorkedHours.setEffort(derivedCapacity.perDay());

                workedHoursDerivedFromAllocations.add(derivedWorkedHours);
        	}
    	}
    	
    	return workedHoursDerivedFromAllocations;
    }

	/*
	 * Assign OT Rule if not force-assigned for each period.
	 */
	private void applyOvertimeRuleOn(final List<WorkedHours> workedHours) 
	{
		// Without an overtime rule every entry is left as it is.
		if (position.getOtRule() == null) return;

		for (final WorkedHours someWorkedHours : workedHours)
		{
			// Only entries whose overtime effort is still undefined get the position's rule, so
			// entries that already carry overtime keep it.
			if (someWorkedHours.hasUndefinedOvertimeEffort())
		        someWorkedHours.apply(position.getOtRule(), this.position, this.folio);
		}
	}
	
	// keeps only the hours within the billable period of the position's first allocation
	private void applyBillablePeriodAndRatio(List<WorkedHours> allWorkedHours) 
	{
		// Applies only to actual-revenue positions that have a first allocation; otherwise the
		// list passes through unchanged.
		if (!position.isActualRevenue()) return;
		
		final Maybe<Allocation> billablePeriod = position.getFirstAllocation();
    	if (!billablePeriod.isDefined()) return;
    
    	List<WorkedHours> billableHours = Lists.newArrayList();
    	for (final WorkedHours workedHours : allWorkedHours)
		{
    		Maybe<WorkedHours> billableHoursPeriod = workedHours.forBillablePeriod(billablePeriod.get(), this.position, this.folio);
    		if (billableHoursPeriod.isDefined()) 
    			billableHours.add(billableHoursPeriod.get());
		}
    	
    	// The list is refilled in place rather than replaced, because the caller caches this same
    	// instance.
    	allWorkedHours.clear();
    	allWorkedHours.addAll(billableHours);
	}

	public BigDecimal planned()
    {
    	return this.resourceCapacity.inHours();
    }
    
    public BigDecimal overhead()
    {
    	// Compares planned capacity hours with the total of worked(), using EffortUtils.
    	return EffortUtils.computeOverhead(this.planned(), this.worked().getTotalEffort());
    }
    
    public List<WorkedHoursCost> getCosts() 
    {
        final List<WorkedHoursCost> effortCosts = Lists.newArrayList();
        final List<WorkedHours> weeklyWorkedHours = this.getWorkedHours();
        
        for (final WorkedHours workedHours : weeklyWorkedHours)
        {
            // Each wage covers the days from its start to the day before the next wage starts; the
            // last wage covers up to the entry's end. This works only if getWages is ordered by
            // start date. For wages starting on days 1 and 15 and an entry on days 10–20, the
            // entry is taken over days 1–14 and 15–20, giving up to two costs.
            final List<Wage> wagesForWorkedHoursPeriod = position.getWages();
            
            for (int i = 0; i < wagesForWorkedHoursPeriod.size(); i++)
            {
            	Wage wage = wagesForWorkedHoursPeriod.get(i);
            	// Wages that start after this entry ends, and every later wage, cannot apply.
            	if (wage.getStartDate().isAfter(workedHours.getEndDate()))
            		break;
            
            	Wage nextWage = i < wagesForWorkedHoursPeriod.size() -1 ? wagesForWorkedHoursPeriod.get(i + 1) : null;
            
            	final Maybe<WorkedHours> workedHoursForWagePeriod = 
            			workedHours.forPeriod(new Period(wage.getStartDate(), nextWage != null ? DateUtils.theDayBefore(nextWage.getStartDate()) : workedHours.getEndDate()), 
            				this.position, this.folio);

                if (workedHoursForWagePeriod.isDefined())
                    effortCosts.add(new WorkedHoursCost(wage, position.getOtRule(), workedHoursForWagePeriod.get()));
            }
        }
        
        return effortCosts;
    }
    
    private void resetCachedData()
    {
    	this.calculatedEffort = null; 
    }

    public String getFolioName() 
    {
        return this.folio.getName();
    }

}
