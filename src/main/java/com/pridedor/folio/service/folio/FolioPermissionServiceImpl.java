/*
 * Answers access questions about folios, portfolios, baselines and cost rates for a FolioUser.
 * Most checks reduce to comparing the user's key with owner keys or with the folio's read and
 * write lists, and Folio super admins, as reported by PermissionService, pass every admin check.
 * Application-wide rights are delegated to PermissionService. canBrowse also falls back to saved
 * filter visibility through JIRAService, and the cost-rate checks consult PositionDao.
 */
package com.pridedor.folio.service.folio;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.permission.PortfolioAdmin;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.model.user.FolioUserPermissions;
import com.pridedor.folio.service.api.FolioPermissionService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.api.PermissionService;
import com.pridedor.folio.service.user.DelegatingFolioUserPermissions;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioPermissionServiceImpl implements FolioPermissionService {
    @Autowired
    private PositionDao positionDao;
    @Autowired
    private PermissionService permissionService;
    @Autowired
    private JIRAService jiraService;

    @Override
    public boolean canAccessFolio(FolioUser _user) {
        return permissionService.canAccessFolioApplication(_user);
    }

    @Override
    public boolean canBrowse(FolioUser _user, Folio _folio) {
        if (_user == null || _folio == null || !_user.canAccessFolio()) {
            return false;
        }
        // The owner and admins may always browse; otherwise an empty read list opens the folio to
        // anyone who can see its saved filter, while a non-empty list admits only the listed
        // users, so seeing the filter no longer suffices.
        return isOwner(_user, _folio) || isFolioAdmin(_user, _folio) || (_folio.whoCanRead().isEmpty() ? canSeeFolioFilter(_user, _folio) : isFolioUser(_user, _folio));
    }

    @Override
    public boolean canEdit(FolioUser _user, Folio _folio) {
        if (_user == null || _folio == null || !_user.canAccessFolio()) {
            return false;
        }
        return isOwner(_user, _folio) || isFolioAdmin(_user, _folio);
    }

    @Override
    public boolean canEdit(FolioUser user, Folio folio, Baseline baseline) {
        // Unlike the other edit checks, this one skips the null and canAccessFolio guards;
        // baseline must be non-null unless the user is a super admin, since isApprovedBy is called
        // on it next.
        return isFolioSuperAdmin(user) || baseline.isApprovedBy(user) || isOwner(user, folio);
    }

    @Override
    public boolean canEdit(FolioUser _user, Portfolio _portfolio) {
        if (_user == null || _portfolio == null || !_user.canAccessFolio()) {
            return false;
        }
        return isOwner(_user, _portfolio) || isPortfolioAdmin(_user, _portfolio);
    }

    @Override
    public boolean canSeeCostRates(FolioUser user, Folio folio, ExpenditureCollectionType collectionType) {
        // Rate managers always see rates. Otherwise an editor sees them for any non-ACTUAL
        // collection, and for ACTUAL only if the folio has no positions using user rates; for
        // example, an editor viewing ACTUAL on a folio with one user-rate position gets false.
        return (user.canManageRates() || (collectionType != ExpenditureCollectionType.ACTUAL && user.canEdit(folio)))
                || (collectionType == ExpenditureCollectionType.ACTUAL && user.canEdit(folio) && !positionDao.hasPositionsUsingUserRates(folio));
    }

    @Override
    public boolean canSeeCostRates(FolioUser user, Folio folio, Position position) {
        // Per position, an editor sees rates unless the position applies user rates and is not
        // revenue.
        return user.canManageRates() || (user.canEdit(folio) && (!position.isApplyingUserRates() || position.isRevenue()));
    }

    @Override
    public boolean canEditIfNotOwner(FolioUser _curr_user, Folio _folio) {
        if (_curr_user == null || _folio == null || !_curr_user.canAccessFolio()) {
            return false;
        }

        // Ownership is ignored here, so an owner who is neither on the write list nor a super
        // admin gets false.
        return isFolioAdmin(_curr_user, _folio);
    }

    @Override
    public boolean canEditIfNotOwner(FolioUser _curr_user, Portfolio _portfolio) {
        if (_curr_user == null || _portfolio == null || !_curr_user.canAccessFolio()) {
            return false;
        }

        return isPortfolioAdmin(_curr_user, _portfolio);
    }

    @Override
    public boolean isOwner(FolioUser _user, Folio _folio) {
        if (_user == null || _folio == null) {
            return false;
        }

        // Ownership is key equality with the folio's owner key; a null owner key gives false.
        return _user.getUserKey().equals(_folio.getOwnerUserKey());
    }

    @Override
    public boolean isOwner(FolioUser _user, Portfolio _portfolio) {
        if (_user == null || _portfolio == null) {
            return false;
        }

        // A portfolio's owner is the user whose key matches its reporter.
        return _user.getUserKey().equals(_portfolio.getReporter());
    }

    @Override
    public boolean isFolioUser(FolioUser _user, Folio _folio) {
        if (_user == null || _folio == null) {
            return false;
        }

        // Membership in the read list is checked by user key only.
        for (FolioAdmin users : _folio.whoCanRead()) {
            if (_user.getUserKey().equals(users.getUserKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFolioAdmin(FolioUser _user, Folio _folio) {
        if (_user == null || _folio == null) {
            return false;
        }
        // Super admins pass before the write list is scanned.
        if (isFolioSuperAdmin(_user)) {
            return true;
        }
        for (FolioAdmin admin : _folio.whoCanWrite()) {
            if (_user.getUserKey().equals(admin.getUserKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPortfolioAdmin(FolioUser _user, Portfolio _portfolio) {
        if (_user == null || _portfolio == null) {
            return false;
        }
        if (isFolioSuperAdmin(_user)) {
            return true;
        }
        for (PortfolioAdmin admin : _portfolio.whoCanWrite()) {
            if (_user.getUserKey().equals(admin.getUserKey())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isFolioSuperAdmin(FolioUser _user) {
        // A null user is refused without calling PermissionService.
        return _user != null && permissionService.isFolioSuperAdmin(_user);
    }

    @Override
    public boolean isJIRAAdmin(FolioUser _user) {
        return _user != null && permissionService.isJIRAAdministrator(_user.getTempoUser());
    }

    @Override
    public boolean canManageRates(FolioUser _user) {
        return (_user != null) && permissionService.canAccessRatesTable(_user);
    }

    @Override
    public boolean canEditGlobalSettings(FolioUser _user) {
        return (_user != null) && permissionService.canEditGlobalSettings(_user);
    }

    @Override
    public boolean isHidingPortfoliosWithNoVisibleFolios(FolioUser _user) {
        // There is no null guard here: the user goes to PermissionService as given.
        return permissionService.isHidingPortfoliosWithNoVisibleFolios(_user);
    }

    @Override
    public FolioUserPermissions getUserPermissions(FolioUser _user) {
        // Each call wraps this service and the user in a new DelegatingFolioUserPermissions.
        return new DelegatingFolioUserPermissions(this, _user);
    }

    private boolean canSeeFolioFilter(FolioUser user, Folio folio) {
        // Filter visibility means that the saved filter lookup for this user succeeds.
        return folio != null && jiraService.getSavedFilter(user, folio.getSavedFilterId()).isValid();
    }

}
