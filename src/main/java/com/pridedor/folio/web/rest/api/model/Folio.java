/*
 * Full API view of a folio, extending FolioBasic with money settings, sync flags, scheme ids and
 * custom field values. Domain-to-API conversion runs through the constructor or fromModel.
 * fromListEntry builds a partial object from a list row. toFolioRequestEntry maps an API folio
 * back into a FolioRequestEntry for the create or update path, resolving custom fields against a
 * given domain folio.
 */
package com.pridedor.folio.web.rest.api.model;

import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.web.rest.folio.FolioListEntry;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.tempo.HolidaySchemeEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadSchemeEntry;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Folio extends FolioBasic
{
  @XmlElement
  public Double reserve;
  @XmlElement
  public Double contingency;
  @XmlElement
  public Double tolerance;
  @XmlElement
  public Long savedFilterId;
  @XmlElement
  public boolean withRevenue;
  @XmlElement
  public boolean withEarned;
  @XmlElement
  public String description;
  @XmlElement
  public String currencyCode;
  @XmlElement
  public BigDecimal budget;
  /**
   * Boxed Booleans, unlike withRevenue and withEarned, so a request can leave them absent as null.
   */
  @XmlElement
  public Boolean isSynchronizedWithTempoBilledHours;
  @XmlElement
  public Boolean isSynchronizedWithWorkLogs;
  @XmlElement
  public Boolean isSynchronizedWithAccounts;
  @XmlElement
  public Boolean usesUserRates;
  @XmlElement
  public Integer holidaySchemeId;
  @XmlElement
  public Integer workloadSchemeId;
  @XmlElement
  public CustomFieldsValues customFields;

  public Folio()
  {
  }

  public Folio(com.pridedor.folio.model.Folio folio)
  {
    super(folio);
    reserve = folio.getReserve();
    contingency = folio.getContingency();
    tolerance = folio.getTolerance();
    withRevenue = folio.isWithRevenue();
    withEarned = folio.isWithEarned();
    description = folio.getDescription();
    currencyCode = folio.getCurrencyCode();
    budget = folio.getBudget();
    // The API names differ from the domain ones. Work-log sync maps to isSynchedWithJIRA and Tempo
    // billed-hours sync maps to isSynchedWithTempo. toFolioRequestEntry applies the reverse
    // mapping.
    isSynchronizedWithWorkLogs = folio.isSynchedWithJIRA();
    isSynchronizedWithTempoBilledHours = folio.isSynchedWithTempo();
    isSynchronizedWithAccounts = folio.isSynchedWithAccounts();
    holidaySchemeId = folio.getHolidaySchemeId();
    workloadSchemeId = folio.getWorkloadSchemeId();
    savedFilterId = folio.getSavedFilterId();
    usesUserRates = folio.isApplyingUserRates();
    // Wraps the folio's id-to-value map so that toFolioRequestEntry can later resolve it against
    // folio-level custom fields.
    customFields = new CustomFieldsValues(folio.getCustomFieldValues());
  }

  public static Folio fromModel(final com.pridedor.folio.model.Folio folio)
  {
    return new Folio(folio);
  }

  /**
   * Only the FolioBasic fields are set, although a Folio instance is created. Start and end
   * strings are parsed through the date service and must be present. A null closed date stays
   * null. owner must be non-null, since its userKey is read.
   */
  public static FolioBasic fromListEntry(FolioListEntry folioListEntry, DateFormattingService datePickerHelper)
  {
    FolioBasic folio = new Folio();
    folio.id = folioListEntry.id;
    folio.name = folioListEntry.name;
    folio.startDate = datePickerHelper.parseToDate(folioListEntry.startDate).toDate();
    folio.endDate = datePickerHelper.parseToDate(folioListEntry.endDate).toDate();
    folio.closedDate = folioListEntry.closedDate != null ? datePickerHelper.parseToDate(folioListEntry.closedDate).toDate() : null;
    folio.owner = folioListEntry.owner.userKey;
    folio.status = folioListEntry.status;
    return folio;
  }

  /**
   * Copies every API field into the request entry and formats the dates back to strings. The
   * domain folio supplies the linked state and the custom field definitions.
   */
  public FolioRequestEntry toFolioRequestEntry(FolioUser user, com.pridedor.folio.model.Folio folio, DateFormattingService datePickerHelper)
  {
    FolioRequestEntry entry = new FolioRequestEntry();
    entry.id = id;
    entry.name = this.name;
    entry.startDate = datePickerHelper.parseDateToString(startDate);
    entry.endDate = datePickerHelper.parseDateToString(endDate);
    entry.closedDate = datePickerHelper.parseDateToString(closedDate);
    entry.ownerUserKey = owner;
    entry.description = description;
    entry.savedFilterId = savedFilterId;
    entry.withRevenue = withRevenue;
    entry.withEarned = withEarned;
    entry.reserve = reserve;
    entry.tolerance = tolerance;
    entry.contingency = contingency;
    entry.currencyCode = currencyCode;
    entry.budget = budget;
    entry.isSynchedWithJIRA = isSynchronizedWithWorkLogs;
    entry.isSynchedWithTempo = isSynchronizedWithTempoBilledHours;
    entry.isSynchedWithAccounts = isSynchronizedWithAccounts;
    entry.isApplyingUserRates = usesUserRates;
    // Both scheme entries receive the negated linked state. A linked folio therefore passes false
    // and an unlinked one passes true.
    entry.holidayScheme = new HolidaySchemeEntry(holidaySchemeId, !folio.isLinked());
    entry.workloadScheme = new WorkloadSchemeEntry(workloadSchemeId, !folio.isLinked());
    // Custom field values are resolved as folio-level fields. A request without customFields
    // produces null rather than an empty list.
    entry.customFieldValues = customFields != null ? customFields.toFolioCustomFieldEntries(folio) : null;

    return entry;
  }

}
