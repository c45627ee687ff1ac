/*
 * Gives change-entry factories a shared starting point: buildBaseChangeEntry fills only the author
 * and timestamp of a new ChangeEntry, and subclasses implement the two ChangeEntryFactory methods
 * on top of it.
 */
package com.pridedor.folio.service.audit;

import com.pridedor.folio.model.audit.Change;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.user.UserFactory;
import com.pridedor.folio.web.rest.folio.audit.ChangeEntry;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractChangeEntryFactory implements ChangeEntryFactory {

    @Autowired
    protected UserFactory userFactory;

    @Autowired
    protected DateFormattingService datePickerHelper;

    protected ChangeEntry buildBaseChangeEntry(final FolioUser user, final Change change) {
        final ChangeEntry changeEntry = new ChangeEntry();
        // A change without an author gets a null author and skips userFactory; otherwise the
        // requesting user is passed along with the author.
        changeEntry.author = change.getAuthor() != null ? userFactory.buildUserEntry(user, change.getAuthor()) : null;
        changeEntry.timestamp = datePickerHelper.parseDateAndTimeToString(change.getTimestamp());
        return changeEntry;
    }
}
