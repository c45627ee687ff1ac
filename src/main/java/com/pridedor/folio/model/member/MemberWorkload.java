/*
 * Keeps one member's workload as a list of per-date Workload entries next to a ResourceCapacity,
 * and answers hour totals and issue-key sets for a Period. addWorkload and merge fold an entry
 * into any existing entry with the same date, so the list holds one entry per date as long as it
 * is filled only through them. addIssueEffort uses the capacity to spread an issue's remaining
 * hours into daily effort, but only adds it to dates already in the list. Entries must therefore
 * exist before issue effort is applied. clone copies the entries but keeps the same capacity
 * object.
 */
package com.pridedor.folio.model.member;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.DailyEffort;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.service.jira.collectors.duedates.IssueDueDate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class MemberWorkload
{
    private Long id;
    private String member;
    private ResourceCapacity resourceCapacity;
    /**
     * Returned as-is by getWorkLoads, so anything added to it directly skips the per-date merging
     * done in addWorkload.
     */
    private List<Workload> workLoads = Lists.newArrayList();
    
    public MemberWorkload(Long id, String member, ResourceCapacity resourceCapacity) 
    {
        this.id = id;
        this.member = member;
        this.resourceCapacity = resourceCapacity;
    }

    public String getMember() 
    {
        return this.member;
    }
    
    public Long getId() 
    {
        return id;
    }
    
    public List<Workload> getWorkLoads()
    {
    	return this.workLoads;
    }
    
    public void addWorkload(final Workload workload)
    {
    	// When no entry has this date, the given object itself is stored, not a copy. Otherwise
    	// its data is merged into the existing entry.
    	final Workload workloadFor = findWorkloadFor(workload.getDate());
    	if (workloadFor == null)
    	   workLoads.add(workload);
    	else
    	{
    	    workloadFor.merge(workload);
    	}
    }

    public Workload findWorkloadFor(final LocalDate date) 
    {    
    	// Linear scan that returns null when no entry matches, because the default passed to
    	// Iterables.find is null.
    	return Iterables.find(workLoads, new Predicate<Workload>()
        {
            @Override
            public boolean apply( final Workload workload )
            {
                return workload.getDate().compareTo(date) == 0;
            }
        }, null);
    }
    
    /**
     * Sums entries whose date falls in the period and rounds half-up to two decimals, e.g. 3.125 +
     * 1 = 4.125 gives 4.13; no matching entries give 0.00.
     */
    public BigDecimal getWorkloadFor(final Period period)
    {
    	BigDecimal total = BigDecimal.ZERO;
    	
    	for (Workload workLoad : workLoads)
    	{
    		if (period.contains(workLoad.getDate()))
    			total = total.add(workLoad.getWorkload());
    	}
    
    	return total.setScale(2, RoundingMode.HALF_UP);
    }
    
    
    public BigDecimal getCapacityFor(LocalDate date) 
    {
        return resourceCapacity.capacityOn(date);
    }
    
    public ResourceCapacity getCapacityFor(final Period period) 
    {
        return resourceCapacity.forPeriod(period);
    }

    public Set getIssuesFor(final Period period)
    {
      // The set merges keys across days, so an issue loaded on several dates in the period appears
      // once.
      Set issues = new HashSet();
      	
      for (Workload workLoad : workLoads)
      {
        if (period.contains(workLoad.getDate()))
           issues.addAll(workLoad.getIssueKeys());
      }
      
      return issues;
    }
    
    public Set getOverdueIssuesFor(final Period period)
    {
      // Same filtering as getIssuesFor, collecting only the keys flagged overdue.
      Set issues = new HashSet();
      	
      for (Workload workLoad : workLoads)
      {
        if (period.contains(workLoad.getDate()))
           issues.addAll(workLoad.getOverDueIssueKeys());
      }
      
      return issues;
    }
    
    public Set getAtRiskIssuesFor(final Period period)
    {
      // Same filtering as getIssuesFor, collecting only the keys flagged at risk.
      Set issues = new HashSet();
      	
      for (Workload workLoad : workLoads)
      {
        if (period.contains(workLoad.getDate()))
           issues.addAll(workLoad.getAtRiskIssueKeys());
      }
      
      return issues;
    }
    
	@Override
    public MemberWorkload clone()
    {
		// The copy shares this resourceCapacity reference; only the workload entries are cloned.
		MemberWorkload memberWorkload = new MemberWorkload(id, member, resourceCapacity);

		for (Workload workLoad : workLoads)
		{
			memberWorkload.addWorkload(workLoad.clone());
		}
		
		return memberWorkload;
    }
	
	public void merge(MemberWorkload memberToMerge)
	{
		// The capacity is replaced by the combined result, so it covers both members from here on.
		resourceCapacity = resourceCapacity.mergeWith(memberToMerge.resourceCapacity);
		
		for (Workload workloadToMerge : memberToMerge.getWorkLoads())
		{
			final Workload workload = findWorkloadFor(workloadToMerge.getDate());
			
			// Unmatched dates get a clone so the two members never share an entry; matched dates
			// are merged in place and the other member's list is only read.
			if (workload == null)
				addWorkload(workloadToMerge.clone());
			else
				workload.merge(workloadToMerge);
		}
	}

	public void addIssueEffort(final IssueDueDate issueEffort) 
	{
		DailyEffort dailyEffort = resourceCapacity.getDailyEffort(issueEffort.getRemainingHours(), issueEffort.getDueDate());
		
		// Days in dailyEffort that have no entry in workLoads receive nothing.
		for (Workload workLoad : workLoads)
		{
			if (dailyEffort.hasEffortOn(workLoad.getDate()))
			{
				final BigDecimal dayEffort = dailyEffort.getEffortOn(workLoad.getDate());
			    workLoad.addLoad(issueEffort.getIssueKey(), dayEffort);	
			
			    // Overdue wins: an overdue issue is flagged only overdue, and at-risk is used only
			    // when it is not overdue and the daily effort exceeds capacity.
			    if (issueEffort.isOverDue())
			    	workLoad.addOverDueIssueKey(issueEffort.getIssueKey());
			    else
			      if (dailyEffort.isOverCapacity())
			    	workLoad.addAtRiskIssueKey(issueEffort.getIssueKey());
			}
					
		}
		
	}

}
