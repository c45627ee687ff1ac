/*
 * Gives a team role id to every position in every user folio that lacks one, deriving the id from
 * the position's free-text type. It first logs in as the first user found with the administer
 * permission. It then builds a map from lower-cased position titles to role ids, matching existing
 * role names, numeric role ids or newly created roles. Next it walks each folio, each expenditure
 * collection type and each position across all baselines, and positions whose type maps to nothing
 * fall back to the default team role when one is available. The finally block restores the
 * previous login and clears the position cache and cached default folio whether or not the walk
 * succeeded.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.user.ApplicationUser;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.team.TeamRoleImpl;
import com.pridedor.folio.service.expense.CachedPosition;
import com.pridedor.platform.api.security.PermissionManager;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.platform.jira.user.JiraUserUtils;
import com.pridedor.team.api.role.TeamRole;
import com.pridedor.team.api.role.TeamRoleService;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask013 extends AbstractFolioUpgradeTask {

    @Autowired
    private TeamRoleService teamRoleService;

    @Autowired
    private PositionDao positionDao;

    @Autowired
    private FolioDao folioDao;

    @Autowired
    private JiraAuthenticationContext authenticationContext;

    @Autowired
    private UserRepository userRepository;

    @Autowired
    private PermissionManager permissionManager;

    @Autowired
    private CachedPosition positionCache;

    @Override
    protected void performUpgrade() throws Exception {
        // Declared outside the try so the finally block can tell whether anyone was logged in
        // before; null there means the login is cleared instead of restored.
        ApplicationUser originalLoggedInUser = null;
        try
        {
            originalLoggedInUser = authenticationContext.getUser();
            // The administrator login is set before any role lookup, role creation or position
            // update, so all of them run under that user; getJIRAAdmin throws when no user has the
            // administer permission, which stops the task before anything is changed.
            authenticationContext.setLoggedInUser(getJIRAAdmin());

            // Keys are lower-cased position titles, so lookups on position types must lower-case too.
            Map<String, Integer> teamRoles = getTeamRoleMap();
            // Fetched once and reused for every position; its validity decides whether an unmapped
            // position gets the default role or is only logged.
            ServiceOutcome<TeamRole> defaultRole = teamRoleService.getDefaultTeamRole();

            for (Folio folio : folioDao.getAllUserFolios())
            {
                for (ExpenditureCollectionType type : ExpenditureCollectionType.values()) {
                    for (Position position : positionDao.getAllPositionsOfAllBaselines(folio, type)) {

                        // Positions that already carry a role id are skipped, so a rerun only
                        // touches positions that were not converted yet.
                        if (position.getTeamRoleId() != null) {
                            continue;
                        }
                        // A null type skips the lookup and goes straight to the fallback; a type
                        // "Developer" is looked up as "developer", the key written when some
                        // position title matched it case-insensitively.
                        Integer roleId = position.getType() != null ? teamRoles.get(position.getType().toLowerCase()) : null;
                        if (roleId == null) {
                            if (defaultRole.isValid()) {
                                roleId = defaultRole.getReturnedValue().getId();
                                updatePosition(folio, position, roleId);
                            } else {
                                log.info("* Warning::: RoleId for position[" + position.getId() + "] " + position.getType() + " not set since type is null and no default role");
                            }
                        } else {
                        	updatePosition(folio, position, roleId);
                        }
                    }
                }
            }

        }
        finally
        {
            if (originalLoggedInUser != null)
            {
                authenticationContext.setLoggedInUser(originalLoggedInUser);
            }
            else
            {
                authenticationContext.clearLoggedInUser();
            }

            // Done in finally so the cached positions and default folio are dropped even if the
            // loop fails partway through.
            positionCache.clear();
            folioDao.resetCachedDefaultFolio();
        }
    }

	private void updatePosition(Folio folio, Position position, Integer roleId) {
		log.debug("Upgrading role of position[" + position.getId() + "] " + position.getType() + " ---> roleId[" + roleId + "]");
		position.setTeamRoleId(roleId);
		// The type is overwritten with the role id as text, so role 12 leaves type "12"; a later
		// title scan would then see a numeric title and resolve it by id.
		position.setType(String.valueOf(roleId));
		positionDao.update(null, folio, position);
	}

    /**
     * Generate a Map of from role type -> role id
     * If there is a role type which is equal to a name of an existing role, use its id
     * If there is a role type which is a number, use the role with that id, or the default role
     * Any other role type gets a newly created role, or the default role if creating fails
     * Throws a RuntimeException if the team roles cannot be loaded
     * @return a map of from role type -> role id
     */
    private Map<String, Integer> getTeamRoleMap()
    {
        Map<String, Integer> teamRoleMap = Maps.newHashMap();

        ServiceOutcome<Collection<TeamRole>> teamRolesSO = teamRoleService.getTeamRoles();
        if (teamRolesSO.isValid())
        {
            Collection<TeamRole> teamRoles = teamRolesSO.getReturnedValue();
            for (String title : positionDao.getPositionTitles())
            {
                TeamRole teamRole = getOrCreateTeamRole(teamRoles, title);
                // The map is keyed by the title, so a numeric title like "7" is stored under "7"
                // with role 7's id.
                teamRoleMap.put(StringUtils.lowerCase(title), teamRole.getId());
            }
        }
        else
        {
            throw new RuntimeException("***Cannot find any Tempo team roles, therefore the folio's team roles will not be upgraded");
        }
        return teamRoleMap;
    }

    /**
     * Resolves one title in order: a null title gets the default role, then a case-insensitive
     * name match wins, then an all-digit title is matched by id with the default role as fallback,
     * and any other title becomes a new role, falling back to the default when creation is not
     * valid; "QA" with no role named qa therefore creates a role "QA".
     */
    private TeamRole getOrCreateTeamRole(Collection<TeamRole> teamRoles, String title) {

        if (title == null)
        {
            return teamRoleService.getDefaultTeamRole().getReturnedValue();
        }

        for (TeamRole role : teamRoles)
        {
            if (role.getName().equalsIgnoreCase(title))
            {
                return role;
            }
        }

        // isNumeric accepts only digits, so "-3" or "1.5" go on to role creation; a digit string
        // beyond the int range makes Integer.valueOf below throw.
        if (StringUtils.isNumeric(title))
        {
            for (TeamRole role : teamRoles)
            {
                if (role.getId() == Integer.valueOf(title))
                {
                    return role;
                }
            }

            return teamRoleService.getDefaultTeamRole().getReturnedValue();
        }

        // The -1 id belongs to this unsaved object only; the id put in the map is taken from the
        // role returned in the service outcome.
        TeamRole newRole = new TeamRoleImpl(-1, title, false);
        ServiceOutcome<TeamRole> teamRoleSO = teamRoleService.createTeamRole(newRole);
        return teamRoleSO.isValid() ? teamRoleSO.getReturnedValue() : teamRoleService.getDefaultTeamRole().getReturnedValue();
    }

    private ApplicationUser getJIRAAdmin()
    {
        // Users are checked in repository order and null entries are skipped; the first one
        // holding the administer permission is returned.
        for (TempoUser user: userRepository.getAllUsers())
        {
            if (user != null && permissionManager.hasPermission(Permissions.ADMINISTER, user))
            {
                return JiraUserUtils.toApplicationUser(user);
            }
        }
        throw new RuntimeException("***Cannot find any JIRA admins, therefore the folio's team roles will not be upgraded");
    }
}
