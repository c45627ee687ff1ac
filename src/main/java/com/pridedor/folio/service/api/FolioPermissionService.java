package com.pridedor.folio.service.api;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.model.user.FolioUserPermissions;

/**
 * Service defining permissions checking for folios.
 */
public interface FolioPermissionService {

  /**
   * These constants look like message keys; the key values themselves are what callers look up.
   */
  String NOT_PERMITTED = "kt.folio.create.error.not_permitted";
  String NOT_PERMITTED_SYNCHED = "kt.folio.create.error.not_permitted.synched";

    /**
     * Check user can access and create a folio.
     * @param user
     * @return true if user can create a folio.
     */
  boolean canAccessFolio(FolioUser user);

  /**
   * Check if user is allowed to browse the folio.
   * 
   * @param user
   * @param folio
   * @return true if user is allowed to browse the folio, otherwise false.
   */
  boolean canBrowse(FolioUser user, Folio folio);
  
  /**
   * Check if user is allowed to edit the folio.
   * 
   * @param user
   * @param folio
   * @return true if user is allowed to edit the folio, otherwise false.
   */
  boolean canEdit(FolioUser user, Folio folio);

  /**
   * Check if user can edit the baseline.
   * @param user
   * @param folio
   * @param baseline
   * @return true if user can edit the baseline, otherwise false.
   */
  boolean canEdit(FolioUser user, Folio folio, Baseline baseline);

  /**
   * Check if the user can edit the folio if he's not owning the folio but simply has write access.
   *
   * @param user
   * @param folio
   * @return true if user has write access and is not the owner of the folio
   */
  boolean canEditIfNotOwner(FolioUser user, Folio folio);

  /**
   * Check if the user can edit the portfolio if he's not owning the portfolio but simply has write access.
   * @param user
   * @param portfolio
   * @return true if user has write access and is not the owner of the portfolio
   */
  boolean canEditIfNotOwner(FolioUser user, Portfolio portfolio);

  /**
   * Check if the user is allowed to edit the porfolio or not
   *
   * @param user
   * @param portfolio
   * @return true if user has write access to the portfolio
   */
  boolean canEdit(FolioUser user, Portfolio portfolio);

  /**
   * Check whether user is allowed to see cost rates for an ExpenditureCollectionType.
   * This method should be used after the user was allowed to see an expenditure ex.: clicked on an expenditure element, but now we check
   * if they can also see cost rates
   *
   * @param user
   * @param forFolio
   * @param expenditureCollection
   * @return true if user can see cost rates
   */
  boolean canSeeCostRates(FolioUser user, Folio forFolio, ExpenditureCollectionType expenditureCollection);

  /**
   * Check if a user can see cost rates, directly accepting the position.
   *
   * @param user
   * @param folio
   * @param position
   * @return true if user can see cost rate.
   */
  boolean canSeeCostRates(FolioUser user, Folio folio, Position position);

  /**
   * Checks ownership only; write access without ownership is covered by canEditIfNotOwner.
   */
  boolean isOwner(FolioUser user, Folio folio);

  /**
   * Portfolio counterpart of the folio ownership check.
   */
  boolean isOwner(FolioUser user, Portfolio portfolio);

  /**
   * Takes a folio, so the answer is for that folio.
   */
  boolean isFolioUser(FolioUser user, Folio folio);

  /**
   * Checks admin status for the given folio.
   */
  boolean isFolioAdmin(FolioUser user, Folio folio);

  /**
   * Checks admin status for the given portfolio.
   */
  boolean isPortfolioAdmin(FolioUser user, Portfolio portfolio);

  /**
   * Takes no folio, so the answer applies to the user across all folios.
   */
  boolean isFolioSuperAdmin(FolioUser user);

  /**
   * Takes no folio, so the answer applies to the user as a whole.
   */
  boolean isJIRAAdmin(FolioUser user);

  /**
   * Can the user manage the rates definitions?
   *
   * @param user
   *
   * @return true if the user can manage rates.
   */
  boolean canManageRates(FolioUser user);

  /**
   * Can the user edit "global settings"?
   *
   * @param user
   * @return true if the user should be allowed to edit "global settings"
   */
  boolean canEditGlobalSettings(FolioUser user);

  /**
   * Determine if the user is flagged to hide all portfolios that have no visible folios.
   * @param folioUser
   * @return
   */
  boolean isHidingPortfoliosWithNoVisibleFolios(final FolioUser folioUser);

  /**
   * Gathers the user's permissions into one object, with no folio involved.
   */
  FolioUserPermissions getUserPermissions(FolioUser user);
}
