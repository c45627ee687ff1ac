/*
 * Grants every permission unconditionally: each check returns true whatever its arguments, and
 * flush() does nothing because no state is kept. The static factory returns a new instance on each
 * call, but since instances hold nothing, any one can stand in for another. As a
 * FolioUserPermissions it can be used wherever per-user permissions are expected.
 */
package com.pridedor.folio.service.user;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUserPermissions;

public class SystemUserPermissions implements FolioUserPermissions {
    /**
     * A fresh instance per call; there is no shared singleton.
     */
    public static SystemUserPermissions systemUserPermissions() {
        return new SystemUserPermissions();
    }

    @Override
    public boolean canView(IFolio folio) {
        // Accepts any IFolio, including types other than Folio and Portfolio, since the argument
        // is never inspected.
        return true;
    }

    @Override
    public boolean canEdit(Folio folio) {
        return true;
    }

    @Override
    public boolean canEditIfNotOwner(Folio folio) {
        return true;
    }

    @Override
    public boolean canEdit(Portfolio portfolio) {
        return true;
    }

    @Override
    public boolean canEditIfNotOwner(Portfolio portfolio) {
        return true;
    }


    @Override
    public boolean canEdit(Folio folio, Baseline baseline) {
        return true;
    }

    @Override
    public boolean canSeeCostRates(Folio folio, ExpenditureCollectionType type) {
        return true;
    }

    @Override
    public boolean canSeeCostRates(Folio folio, Position position) {
        return true;
    }

    @Override
    public boolean canAccessFolio() {
        return true;       
    }

    @Override
    public boolean canEditGlobalSettings() { return true; }

    @Override
    public boolean canManageRates(){
        return true;
    }

    @Override
    public boolean isJIRAAdmin() {
        return true;
    }

    @Override
    public boolean isFolioSuperAdmin() {
        return true;
    }

    /**
     * Nothing is cached, so there is nothing to clear.
     */
    @Override
    public void flush() {
    }
}
