/*
 * Maps Baseline records to BaselineEntry objects for one user and folio. The list method walks the
 * varargs and hands each element to the single-entry method. That method copies the plain fields,
 * builds the approver entry and the creation text through the inherited userFactory and
 * datePickerHelper, and sets the edit flag for this user.
 */
package com.pridedor.folio.service.budget;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractFactory;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BaselineFactoryImpl extends AbstractFactory implements BaselineFactory {

    public List<BaselineEntry> buildBaselineEntriesFrom(FolioUser user, Folio folio, Baseline... baseline) {
        List<BaselineEntry> entries = Lists.newArrayList();

        // A null array gives an empty list, and null elements are skipped, so three inputs with
        // one null give two entries.
        if (baseline != null) {
            for (Baseline original : baseline) {
                if (original != null) {
                    entries.add(buildBaselineEntryFrom(user, folio, original));
                }
            }
        }

        return entries;
    }

    public BaselineEntry buildBaselineEntryFrom(FolioUser user, Folio folio, Baseline original) {
        BaselineEntry baselineEntry = new BaselineEntry();

        baselineEntry.id = original.getId();
        baselineEntry.approvedBy = userFactory.buildUserEntry(user, original.getApprovedBy());
        baselineEntry.name = original.getName();
        baselineEntry.description = original.getDescription();
        baselineEntry.created = datePickerHelper.parseDateAndTimeToString(original.getCreated());

        // The edit flag is worked out for the requesting user, so the same baseline can show as
        // editable to one user and not to another.
        baselineEntry.canEdit = user.canEdit(folio, original);
        // The enum constant's name is sent as the type string.
        baselineEntry.type = original.getExpenditureType().name();

        return baselineEntry;
    }
}
