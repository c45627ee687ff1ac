/*
 * Answers permission questions for one fixed user by asking a FolioPermissionService and memoizing
 * each answer. Each query looks in a map keyed by the object asked about, or in a nullable
 * Boolean, and calls the service only on a miss, storing the result; later calls return the stored
 * value until flush() empties every cache. Portfolio visibility builds on other checks: it reads
 * the hiding setting, then edit rights, then the view right of each contained folio, filling those
 * caches along the way. The two cost-rate checks are not cached.
 */
package com.pridedor.folio.service.user;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.model.user.FolioUserPermissions;
import com.pridedor.folio.service.api.FolioPermissionService;

import java.util.Map;

public class DelegatingFolioUserPermissions implements FolioUserPermissions {
    /**
     * Service and user are fixed at construction; every cached answer belongs to this one user.
     */
    private FolioPermissionService folioPermissionService;
    private FolioUser user;

    /**
     * Keyed by user.getUserKey(), so it holds one entry per distinct key this instance's user
     * reports.
     */
    private Map<String, Boolean> folioApplicationAccessPermissions = Maps.newHashMap();
    /**
     * Like the other maps, lookups depend on the key type's equals and hashCode; an object that
     * compares equal to one already asked about reuses its answer.
     */
    private Map<Folio, Boolean> folioViewPermissions = Maps.newHashMap();
    private Map<Folio, Boolean> folioEditPermissions = Maps.newHashMap();
    /**
     * Keyed by Baseline alone, so the folio passed with the first query for a baseline decides the
     * answer cached for every later query of that same baseline.
     */
    private Map<Baseline, Boolean> baselineEditPermissions = Maps.newHashMap();
    private Map<Folio, Boolean> folioEditIfNotOwnerPermissions = Maps.newHashMap();
    private Map<Portfolio, Boolean> portfolioEditPermissions = Maps.newHashMap();
    private Map<Portfolio, Boolean> portfolioEditIfNotOwnerPermissions = Maps.newHashMap();
    /**
     * Null means not yet asked; any non-null value, including false, is a cached answer.
     */
    private Boolean isHidingPortfoliosWithNoVisibleFolios;
    private Boolean canEditGlobalSettings;
    private Boolean canManageRates;
    private Boolean isFolioSuperAdmin;
    private Boolean isJIRAAdmin;

    public DelegatingFolioUserPermissions(FolioPermissionService folioPermissionService, FolioUser user) {
        this.folioPermissionService = folioPermissionService;
        this.user = user;
    }

    @Override
    public boolean canView(IFolio folio) {
        // Precondition: the argument is a Folio or a Portfolio, because anything that is not a
        // Folio is cast to Portfolio.
        if (folio instanceof Folio) {
            return this.canView((Folio) folio);
        }
        else {
            return this.canView((Portfolio) folio);
        }
    }

    private boolean canView(Folio folio) {
        // containsKey is used rather than a null check on get, so a stored false counts as a hit
        // and the service is not asked again.
        if (!folioViewPermissions.containsKey(folio)) {
            folioViewPermissions.put(folio, folioPermissionService.canBrowse(user, folio));
        }
        return folioViewPermissions.get(folio);
    }

    /**
     * Visible when the hiding setting is off, else when the user can edit the portfolio, else when
     * any contained folio is visible. Example: hiding on, no edit right, folios A (not viewable)
     * and B (viewable) gives true, and Iterables.any stops at B. An empty portfolio under the same
     * conditions gives false.
     */
    private boolean canView(Portfolio portfolio) {
        if (!isHidingPortfoliosWithNoVisibleFolios()) {
            return true;
        }
        if (canEdit(portfolio)) {
            return true;
        }
        // Each element goes through canView(IFolio), so folio answers land in folioViewPermissions
        // and are reused by later direct queries.
        return Iterables.any(portfolio.getFolios(), new Predicate<IFolio>() {
            @Override public boolean apply(IFolio folio) {
                return canView(folio);
            }
        });
    }

    private boolean isHidingPortfoliosWithNoVisibleFolios() {
        if (isHidingPortfoliosWithNoVisibleFolios == null) {
            isHidingPortfoliosWithNoVisibleFolios = folioPermissionService.isHidingPortfoliosWithNoVisibleFolios(user);
        }
        return isHidingPortfoliosWithNoVisibleFolios;
    }

    @Override
    public boolean canEdit(Folio folio) {
        if (!folioEditPermissions.containsKey(folio)) {
            folioEditPermissions.put(folio, folioPermissionService.canEdit(user, folio));
        }
        return folioEditPermissions.get(folio);
    }

    @Override
    public boolean canEditIfNotOwner(Folio folio) {
        if (!folioEditIfNotOwnerPermissions.containsKey(folio)) {
            folioEditIfNotOwnerPermissions.put(folio, folioPermissionService.canEditIfNotOwner(user, folio));
        }
        return folioEditIfNotOwnerPermissions.get(folio);
    }

    @Override
    public boolean canEdit(Portfolio portfolio) {
        if (!portfolioEditPermissions.containsKey(portfolio)) {
            portfolioEditPermissions.put(portfolio, folioPermissionService.canEdit(user, portfolio));
        }
        return portfolioEditPermissions.get(portfolio);
    }

    @Override
    public boolean canEditIfNotOwner(Portfolio portfolio) {
        if (!portfolioEditIfNotOwnerPermissions.containsKey(portfolio)) {
            portfolioEditIfNotOwnerPermissions.put(portfolio, folioPermissionService.canEditIfNotOwner(user, portfolio));
        }
        return portfolioEditIfNotOwnerPermissions.get(portfolio);
    }

    @Override
    public boolean canEdit(Folio folio, Baseline baseline) {
        // The folio argument reaches the service only on a cache miss for this baseline.
        if (!baselineEditPermissions.containsKey(baseline)) {
            baselineEditPermissions.put(baseline, folioPermissionService.canEdit(user, folio, baseline));
        }
        return baselineEditPermissions.get(baseline);
    }

    /**
     * Not memoized: every call reaches the service.
     */
    @Override
    public boolean canSeeCostRates(Folio folio, ExpenditureCollectionType type) {
        return folioPermissionService.canSeeCostRates(user, folio, type);
    }

    @Override
    public boolean canSeeCostRates(Folio folio, Position position) {
        return folioPermissionService.canSeeCostRates(user, folio, position);
    }

    @Override
    public boolean canAccessFolio() {
        if (!folioApplicationAccessPermissions.containsKey(user.getUserKey())) {
            folioApplicationAccessPermissions.put(user.getUserKey(), folioPermissionService.canAccessFolio(user));
        }
        return folioApplicationAccessPermissions.get(user.getUserKey());
    }

    @Override
    public boolean canManageRates() {
        // Only null marks an unasked flag, so a cached false is returned without another service
        // call.
        if (canManageRates == null)
            canManageRates = folioPermissionService.canManageRates(user);
        return canManageRates;
    }

    @Override
    public boolean canEditGlobalSettings() {
        if (canEditGlobalSettings == null)
            canEditGlobalSettings = folioPermissionService.canEditGlobalSettings(user);
        return canEditGlobalSettings;
    }

    @Override
    public boolean isJIRAAdmin() {
        if (isJIRAAdmin == null)
            isJIRAAdmin = folioPermissionService.isJIRAAdmin(user);
        return isJIRAAdmin;
    }

    @Override
    public boolean isFolioSuperAdmin() {
        if (isFolioSuperAdmin == null)
            isFolioSuperAdmin = folioPermissionService.isFolioSuperAdmin(user);
        return isFolioSuperAdmin;
    }

    /**
     * Clears the boxed flags and all permission caches.
     */
    @Override
    public void flush() {
        // Flags are reset to null rather than false so the next query asks the service again
        // instead of returning a cached denial.
        isJIRAAdmin = null;
        isHidingPortfoliosWithNoVisibleFolios = null;
        canEditGlobalSettings = null;
        canManageRates = null;
        isFolioSuperAdmin = null;
        folioEditPermissions.clear();
        folioViewPermissions.clear();
        portfolioEditPermissions.clear();
        folioEditIfNotOwnerPermissions.clear();
        portfolioEditIfNotOwnerPermissions.clear();
        baselineEditPermissions.clear();
        folioApplicationAccessPermissions.clear();
    }

}
