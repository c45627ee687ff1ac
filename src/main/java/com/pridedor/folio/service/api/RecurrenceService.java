/*
 * Turns a recurrence entry into text, for a user, for a user with an explicit style, or with an
 * explicit format and no user.
 */
package com.pridedor.folio.service.api;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.recurrence.RecurrenceFormat;
import com.pridedor.folio.service.recurrence.RecurrenceStyle;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

public interface RecurrenceService {
    String formatRecurrence(FolioUser user, RecurrenceEntry input);

    String formatRecurrence(FolioUser user, RecurrenceEntry input, RecurrenceStyle style);

    String formatRecurrence(RecurrenceEntry input, RecurrenceFormat format);
}
