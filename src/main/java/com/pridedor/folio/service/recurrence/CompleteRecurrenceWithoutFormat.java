/*
 * Gives the complete frequency text but drops the start, end and occurrence suffix.
 */
package com.pridedor.folio.service.recurrence;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.folio.RecurrenceEntry;

public class CompleteRecurrenceWithoutFormat extends CompleteRecurrenceFormat {

    public CompleteRecurrenceWithoutFormat(DateFormattingService datePickerHelper, FolioUser user) {
        super(datePickerHelper, user);
    }

    /**
     * With an empty suffix, a single-occurrence recurrence formats to an empty string overall.
     */
    @Override
    public String formatSuffix(RecurrenceEntry recurrenceEntry) {
        return "";
    }

}
