/*
 * Permission checks that FolioUser delegates to, one instance per user.
 * SystemUserPermissions.systemUserPermissions() supplies the instance used by FolioUser.systemUser
 * and FolioUser.sudo. flush is reached through FolioUser.flushPermissions, so that later checks
 * are worked out again.
 */
package com.pridedor.folio.model.user;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.portfolio.Portfolio;

public interface FolioUserPermissions {

    boolean canView(IFolio folio);

    boolean canEdit(Folio folio);

    boolean canEditIfNotOwner(Folio folio);

    boolean canEdit(Portfolio portfolio);

    boolean canEditIfNotOwner(Portfolio portfolio);

    boolean canEdit(Folio folio, Baseline baseline);

    boolean canSeeCostRates(Folio folio, ExpenditureCollectionType expenditureCollectionType);

    boolean canSeeCostRates(Folio folio, Position position);

    boolean canAccessFolio();
    
    boolean canEditGlobalSettings();

    boolean canManageRates();

    boolean isFolioSuperAdmin();

    boolean isJIRAAdmin();

    void flush();
}
