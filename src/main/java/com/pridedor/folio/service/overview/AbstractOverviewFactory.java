/*
 * Gives overview factories a shared helper that turns a baseline into a note entry, filling a
 * localized approval message from the baseline.
 */
package com.pridedor.folio.service.overview;

import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.web.rest.folio.overview.NoteEntry;

public class AbstractOverviewFactory extends AbstractFactory
{
    protected NoteEntry createBaselineNote( final FolioUser user, final Baseline currentBaseline )
    {
        // The message arguments go in the order name, created, approver display name, so the
        // translation must use them in that order.
        return NoteEntry.aNote(
                user.getI18n().getText( "kt.folio.budget.status.approved.long.description",
                        currentBaseline.getName(),
                        currentBaseline.getCreated(),
                        getDisplayNameOf( currentBaseline.getApprovedBy() ) ) );
    }
}
