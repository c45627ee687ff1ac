/*
 * Carries the fields shared by positions built from actual, non-planned model positions: the
 * member, the synchedWithJIRA flag, and the overtime-rule, holiday-scheme and workload-scheme ids.
 * The model constructor copies these after the base Position constructor and rejects planned
 * positions. toEditEntry first lets the base class build the entry, which runs the subclass's
 * fillTypeSpecificFields, and then overlays these actual-only fields.
 */
package com.pridedor.folio.web.rest.api.model.position;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.user.UserFactory;
import com.pridedor.folio.web.rest.folio.OTRuleEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.tempo.HolidaySchemeEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadSchemeEntry;

import javax.xml.bind.annotation.XmlElement;

public abstract class ActualPosition extends Position {
    @XmlElement public String member;
    @XmlElement public boolean synchedWithJIRA;
    @XmlElement public Long otRuleId;
    @XmlElement public Integer holidaySchemeId;
    @XmlElement public Integer workloadSchemeId;

    public ActualPosition() {
    }

    public ActualPosition(com.pridedor.folio.model.expense.Position position) {
        super(position);
        // Rejects a planned model position with IllegalArgumentException; the check runs after
        // super(position), so the base fields have already been read when it fails.
        if (!position.isActual()) {
            throw new IllegalArgumentException("Attempt to build JSON model for actual position from a planned position.");
        }
        this.member = position.getMember();
        this.synchedWithJIRA = position.isSynchedWithJIRA();
        this.otRuleId = position.getOTRuleId();
        this.holidaySchemeId = position.getHolidaySchemeId();
        this.workloadSchemeId = position.getWorkloadSchemeId();
    }

    @Override
    public PositionEditEntry toEditEntry(FolioUser user, Folio folio, DateFormattingService datePickerHelper, UserFactory userFactory) {
        final PositionEditEntry positionEditEntry = super.toEditEntry(user, folio, datePickerHelper, userFactory);
        // A null member yields a null UserEntry without calling the factory.
        final UserEntry member = this.member != null ? userFactory.buildUserEntry(user, this.member) : null;
        positionEditEntry.actual = true;
        positionEditEntry.setMember(member);
        // The sync flag is reported only when it is set and the member resolved to an entry not
        // marked isNotAJIRAUser; a null member forces false.
        positionEditEntry.isSynchedWithJIRA = synchedWithJIRA && (member != null && !member.isNotAJIRAUser);
        // The schemes and the overtime rule are passed on by id alone, and a null id is handed
        // through unchanged.
        positionEditEntry.holidayScheme = new HolidaySchemeEntry(holidaySchemeId, false);
        positionEditEntry.workloadScheme = new WorkloadSchemeEntry(workloadSchemeId, false);
        final OTRuleEntry otRuleEntry = new OTRuleEntry();
        otRuleEntry.id = otRuleId;
        positionEditEntry.otRule = otRuleEntry;
        return positionEditEntry;
    }
}
