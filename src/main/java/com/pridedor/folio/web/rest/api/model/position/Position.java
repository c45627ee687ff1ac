/*
 * Root of the position JSON model: common fields are read from a model Position, and Jackson picks
 * the concrete subclass from a "kind" property. fromModel chooses the subclass from the model's
 * actual and revenue flags. toEditEntry fills the common edit-entry fields, calls the abstract
 * fillTypeSpecificFields hook, then sets custom fields and account. Subclasses that override
 * toEditEntry call super first and add their own fields afterwards.
 */
package com.pridedor.folio.web.rest.api.model.position;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.user.UserFactory;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.api.model.CustomFieldsValues;
import com.pridedor.folio.web.rest.api.model.Expenditure;
import com.pridedor.folio.web.rest.folio.AccountEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * With MINIMAL_CLASS the "kind" value is the class name relative to this package, for example
 * ".TeamMember" for the TeamMember subtype listed below.
 */
@XmlRootElement
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property = "kind")
@JsonSubTypes({
        @JsonSubTypes.Type(PlannedPositionByTimeFrame.class),
        @JsonSubTypes.Type(PlannedPositionByEffort.class),
        @JsonSubTypes.Type(TeamMember.class),
        @JsonSubTypes.Type(ConsultingRevenue.class),
})
public abstract class Position extends Expenditure {
    @XmlElement public String title;
    @XmlElement public Integer teamRoleId;

    public Position() {
    }

    public Position(com.pridedor.folio.model.expense.Position position) {
        super(position);
        this.title = position.getType();
        this.teamRoleId = position.getTeamRoleId();
        this.customFields = new CustomFieldsValues(position.getCustomFieldValues());
        this.accountKey = position.getAccountKey();
    }

    public static Position fromModel(com.pridedor.folio.model.expense.Position position) {
        // An actual position becomes ConsultingRevenue when it is revenue and TeamMember
        // otherwise; every planned position becomes PlannedPositionByTimeFrame.
        if (position.isActual()) {
            return position.isRevenue() ? new ConsultingRevenue(position) : new TeamMember(position);
        } else {
            return new PlannedPositionByTimeFrame(position);
        }
    }

    public PositionEditEntry toEditEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper, UserFactory userFactory) {
        final I18n i18n = user.getI18n();
        PositionEditEntry positionEntry = new PositionEditEntry(i18n);
        positionEntry.id = this.id;
        positionEntry.description = this.description;
        positionEntry.name = this.name;
        positionEntry.type = this.title;
        positionEntry.teamRoleId = this.teamRoleId;
        // times is fixed at 1 for every entry built here.
        positionEntry.times = 1;
        // A blank reporter falls back to the requesting user's key and name; otherwise the stored
        // reporter string is used as both key and name.
        positionEntry.reporter = StringUtils.isBlank(this.reporter) ? UserEntry.create(user.getUserKey(), user.getUserName()) : UserEntry.create(this.reporter, this.reporter);
        // The hook runs after the common fields are set and before custom fields and account, so
        // subclasses see id, name and reporter already filled.
        fillTypeSpecificFields(positionEntry, user, folio, datePickerHelper);
        positionEntry.customFieldValues = this.customFields != null ? this.customFields.toCustomFieldEntries(folio) : null;
        // A blank account key leaves account null instead of creating an entry.
        positionEntry.account = StringUtils.isNotBlank(this.accountKey) ? AccountEntry.createAccountEntry(accountKey) : null;
        return positionEntry;
    }

    protected abstract void fillTypeSpecificFields(PositionEditEntry positionEntry, FolioUser user, Folio folio, DateFormattingService datePickerHelper);
}
