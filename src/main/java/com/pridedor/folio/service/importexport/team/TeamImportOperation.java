/*
 * Contract for a single import step that applies one expenditure row to a folio under a parent
 * position on a user's behalf.
 */
package com.pridedor.folio.service.importexport.team;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.folio.ExpenditureImportRow;

public interface TeamImportOperation {

    void doImport(FolioUser user, final Folio folio, final Position parentPosition, final ExpenditureImportRow row);

}
