/*
 * Groups the workloads of members under one role id, finds a member's workload by name and
 * produces deep copies. clone clones each MemberWorkload, so the copies' entries are independent,
 * but each keeps its original capacity object.
 */
package com.pridedor.folio.model.member;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.List;

public class TitleWorkload
{  
    private Integer roleId;
    private List<MemberWorkload> memberWorkLoads;

    public TitleWorkload(Integer roleId, List<MemberWorkload> memberWorkLoads)
    {
       this.roleId = roleId;
       this.memberWorkLoads = memberWorkLoads;
    }
    
    public Integer getRoleId() 
    {
        return this.roleId;
    }
    
    public boolean isTeamTitle()
    {
    	// A positive role id counts as a team title; a null roleId throws NullPointerException on
    	// unboxing.
    	return this.roleId > 0;
    }
    
    public void addMemberWorkLoad(MemberWorkload memberWorkLoad) 
    {
    	// Adds to the list passed to the constructor, so that list must be mutable and is shared
    	// with the caller.
    	memberWorkLoads.add(memberWorkLoad);
    }
    
    public List<MemberWorkload> getMemberWorkLoads()
    {
    	return this.memberWorkLoads;
    }
    
    public MemberWorkload getMemberWorkload(final String member)
    {
    	// Returns the first member whose name equals the argument, or null when none matches.
    	return Iterables.find(memberWorkLoads, new Predicate<MemberWorkload>()
        {
            @Override
            public boolean apply( final MemberWorkload memberWorkload )
            {
                return memberWorkload.getMember().equals(member);
            }
        }, null);
    }   
    
	@Override
    public TitleWorkload clone()
    {
		final List<MemberWorkload> memberWorkLoadClones = Lists.newArrayList();
		
		for (MemberWorkload memberWorkLoad : memberWorkLoads)
		{
			memberWorkLoadClones.add(memberWorkLoad.clone());
		}
		
		return new TitleWorkload(roleId, memberWorkLoadClones);
    }

}
