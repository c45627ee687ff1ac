/*
 * Base for positions built from planned, non-actual model positions, holding the revenue flag,
 * labels and OPEX/CAPEX category. Its constructor rejects actual positions. toEditEntry adds
 * revenue and labels after the base entry is built. fillTypeSpecificFields sets the localized
 * category, and subclasses extend it by calling super first.
 */
package com.pridedor.folio.web.rest.api.model.position;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.user.UserFactory;
import com.pridedor.folio.web.rest.LocalizedEnumEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;

public abstract class PlannedPosition extends Position {
    @XmlElement public boolean revenue;
    @XmlElement public Set<String> labels;
    @XmlElement public PositionCategory category;

    protected PlannedPosition() {
    }

    public PlannedPosition(com.pridedor.folio.model.expense.Position position) {
        super(position);
        // Throws IllegalArgumentException for an actual position, the counterpart of the guard in
        // ActualPosition.
        if (position.isActual()) {
            throw new IllegalArgumentException("Attempt to build JSON model for planned position from an actual position.");
        }
        this.revenue = position.isRevenue();
        this.labels = position.getLabels();
        // PositionCategory.from maps anything other than CAPEX to OPEX.
        this.category = PositionCategory.from(position.getCategory());
    }

    @Override
    public PositionEditEntry toEditEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper, UserFactory userFactory) {
        final PositionEditEntry positionEditEntry = super.toEditEntry(user, folio, datePickerHelper, userFactory);
        positionEditEntry.revenue = revenue;
        positionEditEntry.labels = labels;
        return positionEditEntry;
    }

    @Override
    protected void fillTypeSpecificFields(PositionEditEntry positionEntry, FolioUser user, Folio folio, DateFormattingService datePickerHelper) {
        // Requires category to be set; it is turned back into the model's ExpenseCategory by
        // constant name and localized with the user's I18n.
        positionEntry.category = LocalizedEnumEntry.create(category.asExpenseCategory(), user.getI18n());
    }
}
