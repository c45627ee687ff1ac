/*
 * Declares how a recorded Change becomes a ChangeEntry, given the requesting user and either a
 * folio or a portfolio context; the Maybe result lets an implementation produce no entry for a
 * change.
 */
package com.pridedor.folio.service.audit;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.audit.Change;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.web.rest.folio.audit.ChangeEntry;

public interface ChangeEntryFactory {

    public Maybe<ChangeEntry> buildChangeEntry(final FolioUser user, final Folio folio, final Change change);

    public Maybe<ChangeEntry> buildChangeEntry(final FolioUser user, final Portfolio portfolio, final Change change);
}
