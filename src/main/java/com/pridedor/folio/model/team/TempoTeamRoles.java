/*
 * Resolves team roles from a fixed collection by id or by name, and falls back to the collection's
 * default role when a lookup finds nothing. Two special participant ids from JIRAParticipant are
 * not looked up: they become new, non-default roles whose labels come from I18n. The same linear
 * searches also back isDefaultRole, and convertToSelectedRoles uses them to tell deleted role ids
 * apart from existing ones.
 */
package com.pridedor.folio.model.team;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.utils.JIRAParticipant;
import com.pridedor.folio.util.I18n;
import com.pridedor.team.api.role.TeamRole;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class TempoTeamRoles {
    
    /**
     * Has no I18n, so its special-role labels are empty strings. Its set is empty, so every
     * fallback lookup gives the id 0 "UNKNOWN" placeholder.
     */
    public static final TempoTeamRoles NO_ROLES = new TempoTeamRoles(null, new HashSet<TeamRole>());
    
    private static final String NOT_A_MEMBER = "kt.folio.team.details.not.member";
    private static final String NOT_A_CONSULTANT = "kt.folio.team.details.not.consulting";
    
    
    /**
     * Searched linearly by the retrieve methods, so the first role with a matching id or name wins
     * when there are duplicates.
     */
    private Collection<TeamRole> roles; // all still existing teamRoles
    
    private I18n i18n;
    
    
    public TempoTeamRoles(I18n i18n, Collection<TeamRole> roles){
        this.i18n = i18n;
        this.roles = roles;
    }
    
    
    public List<TeamRole> list(){
        // Returns a new list on each call, so changes the caller makes to it do not reach roles.
        return Lists.newArrayList(roles);
    }
    
    /**
     * @return the default TeamRole, or a placeholder unknown role if none exists
     */
    public TeamRole getDefaultTeamRole() {
        // The first role flagged default wins. With none flagged, a new placeholder with id 0 is
        // built on every call and is marked default.
        for (TeamRole role : roles) {
            if (role.isDefault())
                return role;
        }
        // No default role found - so use a dummy unknown role! 
        return new TeamRoleImpl(0, "UNKNOWN", true);
        
    }

    public boolean isDefaultRole(Integer roleId) {
        if (roleId == null)
            return false;
        
        // Only stored roles count, so when no default exists isDefaultRole(0) is false even though
        // getDefaultTeamRole returns a default placeholder with id 0.
        TeamRole role = retrieveTeamRole(roleId);
        if (role != null)
            return role.isDefault();
        
        return false;
        
        
    }
    
    
    public TeamRole getTeamRole(Integer roleId){
        if (roleId == null) {
            return getDefaultTeamRole();
        }
        
        // The special ids are checked before the stored roles, so they win even if a stored role
        // has the same id. An unknown id falls through to the default role.
        if (JIRAParticipant.ACTUAL_NOT_IN_TEAM.equals(roleId)) {
            return new TeamRoleImpl(JIRAParticipant.ACTUAL_NOT_IN_TEAM,
                    getText(NOT_A_MEMBER), false);            
        }

        if (JIRAParticipant.REVENUE_NOT_IN_TEAM.equals(roleId)) {
            return new TeamRoleImpl(JIRAParticipant.REVENUE_NOT_IN_TEAM,
                    getText(NOT_A_CONSULTANT), false);            
        }
        
        TeamRole role = retrieveTeamRole(roleId);
        if (role != null){
            return role;
        }
        return getDefaultTeamRole();
    }


    public TeamRole getTeamRoleAsParam(Integer roleId) {
        // Unlike getTeamRole, there is no fallback here: a null or unknown id gives null, and the
        // special ids are not turned into roles.
        if (roleId == null)
            return null;
        else
            return retrieveTeamRole(roleId);
    }
    
    public TeamRole getTeamRole(String roleName) {
        if (roleName == null)
            return getDefaultTeamRole();
        
        // Names match without regard to case, for example "developer" finds a role named
        // "Developer".
        TeamRole role = retrieveTeamRole(roleName);
        if (role != null) 
            return role;
        return getDefaultTeamRole();
    }
    
    /**
     * Convert roles that point to non-existing TeamRoles into Selected
     * @param selRoleIds
     * @param allRoleIds
     * @return roleIds with non-existing TeamRole converted into Selected (=defaultRole)
     */
    public List<Integer> convertToSelectedRoles(List<Integer> selRoleIds, List<Integer> allRoleIds) {
        // This is the same list object as selRoleIds, so the caller's list is changed in place and
        // then returned.
        List<Integer> revRoleIds = selRoleIds;
        
        Integer defaultRoleId = getDefaultTeamRole().getId();
        // Example: default id 1, selected [1,2], all [1,2,5], and 5 no longer in roles, gives
        // [1,2,5]. With the default not selected, the list comes back unchanged.
        final boolean defaultRoleSelected = selRoleIds.contains(defaultRoleId);

        if (defaultRoleSelected) { // convert all deleted roles into roles that go into default role (which is already in selRoleIds)
            for (Integer roleId : allRoleIds) {
                if (!selRoleIds.contains(roleId)) { // selRoleIds already contains defaultRoleId
                    // treat all non existing roles as selected roles!
                    if (retrieveTeamRole(roleId) == null) // this team role no longer exists! 
                        revRoleIds.add(roleId);
                }
            }
        }
        return revRoleIds;
    }


    private TeamRole retrieveTeamRole(Integer roleId) {
        if (roleId == null)
            return null;
        
        for (TeamRole role : roles) {
            // Unboxing to int compares values, not Integer identity.
            if (role.getId()==roleId.intValue())
                return role;
        }
        return null;
    }


    public TeamRole retrieveTeamRole(String roleName) {
        if (roleName == null)
            return null;
        for (TeamRole role : roles) {
            if (role.getName().equalsIgnoreCase(roleName))
                return role;
        }
        return null;
    }


    private String getText(String key) {
        // A null I18n, as in NO_ROLES, gives empty labels.
        return i18n != null ? i18n.getText(key) : "";
    }

}
