/*
 * Carries a holiday scheme as a JAXB-annotated bean with id, name, description and an edit flag.
 * Constructors either copy the first three from a HolidayScheme or set only the id, while the two
 * static factories build fixed entries whose names come from the user's localized text rather than
 * from a stored scheme.
 */
package com.pridedor.folio.web.rest.tempo;

import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.folio.model.time.WorkingScheduleFactory;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class HolidaySchemeEntry extends RestTemplate {

    @XmlElement
    public Integer id;

    @XmlElement
    public String name;

    @XmlElement
    public String description;

    /**
     * Private, yet still serialized because the annotation sits on the field; it can be set only
     * through the constructors and factories.
     */
    @XmlElement
    private boolean canEdit;

    /**
     * Kept private for the factories below, which fill the fields directly.
     */
    private HolidaySchemeEntry() {
    }

    public HolidaySchemeEntry(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public HolidaySchemeEntry(Integer id, boolean canEdit) {
        this.id = id;
        this.canEdit = canEdit;
    }

    public HolidaySchemeEntry(HolidayScheme holidayScheme, boolean canEdit) {
        setHolidayScheme(holidayScheme);
        this.canEdit = canEdit;
    }

    /**
     * Copies id, description and name only, leaving canEdit unchanged; a null scheme throws
     * NullPointerException on the first getter.
     */
    public void setHolidayScheme(HolidayScheme holidayScheme) {
        this.id = holidayScheme.getId();
        this.description = holidayScheme.getDescription();
        this.name = holidayScheme.getName();
    }

    /**
     * The id stays null, so this entry names member holidays without pointing at any scheme, and
     * it is always read-only.
     */
    public static HolidaySchemeEntry TeamMemberHolidayScheme(FolioUser user) {
        HolidaySchemeEntry holidaySchemeEntry = new HolidaySchemeEntry();
        holidaySchemeEntry.name = user.getI18n().getText("kt.folio.member.holidays");
        holidaySchemeEntry.canEdit = false;
        return holidaySchemeEntry;
    }

    /**
     * Uses the FOLIO_DEFAULT id instead of a stored scheme id; the description stays null.
     */
    public static HolidaySchemeEntry FolioHolidayScheme(FolioUser user, boolean canEdit) {
        HolidaySchemeEntry holidaySchemeEntry = new HolidaySchemeEntry();
        holidaySchemeEntry.id = WorkingScheduleFactory.FOLIO_DEFAULT;
        holidaySchemeEntry.name = user.getI18n().getText("kt.folio.folio.holidays");
        holidaySchemeEntry.canEdit = canEdit;
        return holidaySchemeEntry;

    }
}
