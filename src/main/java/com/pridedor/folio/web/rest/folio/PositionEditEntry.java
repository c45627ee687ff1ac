/*
 * Extends the position view with edit-form inputs: type, repeat count, team role ids and planned
 * effort. Its two boolean accessors turn the inherited nullable flags into plain booleans,
 * treating null as false.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.util.I18n;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@SuppressWarnings("unused")
@XmlRootElement
public class PositionEditEntry extends PositionEntry {

    @XmlElement
    public String type;
    /**
     * Defaults to 1 when the client sends no value.
     */
    @XmlElement
    public int times = 1;
    @XmlElement
    public Integer teamRoleId;
    @XmlElement
    public Integer oldTeamRoleId;

    @XmlElement
    public BigDecimal effortToPlan;

    /**
     * Excluded from serialization, so mode only lives in memory.
     */
    @XmlTransient
    private String mode;

    /**
     * No-argument constructor for reflective creation during deserialization.
     */
    private PositionEditEntry() {
    }

    public PositionEditEntry(I18n i18n) {
        super(i18n);
    }

    public boolean isSynchedWithJIRA() {
        // Null counts as false.
        return isSynchedWithJIRA != null && isSynchedWithJIRA;
    }

    public boolean isApplyingUserRates() {
        return isApplyingUserRates != null && isApplyingUserRates;
    }

}
