/*
 * Declares how folio domain objects become REST entry beans: folio views and lists, edit, scope,
 * format, accounting and permission pages, overtime rules, custom field groups, working-day,
 * workload and holiday schemes, and copy results. Every method except buildHolidaySchemeEntry and
 * buildFolioCustomFieldEntriesWithDefaultDisplay receives the requesting FolioUser, so results can
 * be tailored to who asks. The earned-value builders take an EarnedValueResolver from the caller
 * instead of looking one up, and EarnedValueResolverProvider can supply one per user and folio.
 */
package com.pridedor.folio.service.folio;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.FolioEntry;
import com.pridedor.folio.web.rest.folio.FolioListEntry;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.FolioResource;
import com.pridedor.folio.web.rest.folio.JIRACustomFieldEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.FolioEditEntry;
import com.pridedor.folio.web.rest.folio.config.FormatEntry;
import com.pridedor.folio.web.rest.folio.config.OTRuleEditEntry;
import com.pridedor.folio.web.rest.folio.config.PermissionEntry;
import com.pridedor.folio.web.rest.folio.config.ScopeEntry;
import com.pridedor.folio.web.rest.tempo.HolidaySchemeEntry;
import com.pridedor.folio.web.rest.tempo.WorkingDaysEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadSchemeEntry;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * This factory is responsible for assembling all things Folio related into entry beans.
 */
public interface FolioFactory {

    /**
     * Sentinel shared through the interface; no method declared here returns an int, so it is read
     * by implementers or callers.
     */
    int NOT_FOUND = -1;

    /**
     * Works in the opposite direction to the builders, turning an incoming request entry into a
     * plain key-value map for the given user.
     */
    Map<String, Object> createMap(FolioRequestEntry folioRequestEntry, FolioUser user);

    FolioEntry buildFolioEntry(FolioUser user, Folio folio);

    FolioRequestEntry buildFolioRequestEntry(FolioUser user, Folio folio);

    WorkingDaysEntry buildFolioWorkingDaysEntry(FolioUser user, Folio folio);

    WorkloadSchemeEntry buildWorkloadSchemeEntry(FolioUser user, Folio folio);

    HolidaySchemeEntry buildHolidaySchemeEntry(Folio folio);

    /**
     * Turns raw string values into a list of LocalDate in the context of the given user.
     */
    List<LocalDate> toNwdList(FolioUser user, String values[]);

    FolioListEntry buildBasicFolioListEntry(FolioUser user, Folio folio, List<FolioCustomField> folioCustomFields);

    FolioListEntry buildFolioListEntry(FolioUser user, Folio folio, List<FolioCustomField> folioCustomFields);

    FolioResource.FolioCopyResult buildCopyResult(FolioUser user, Folio folio, Folio copy);

    UserEntry buildUserEntry(FolioUser user, String userKey);

    /**
     * Receives both the clone being edited and the original folio, plus an EarnedValueResolver.
     */
    FolioEditEntry buildFolioEditEntry(FolioUser user, Folio clone, Folio original, EarnedValueResolver earnedValueResolver);

    PermissionEntry buildPermissionEntry(FolioUser user, Folio folio);

    ScopeEntry buildScopeEntry(FolioUser user, Folio folio, EarnedValueResolver earnedValueResolver);

    FormatEntry buildFormatEntry(FolioUser user, Folio folio);

    FolioAccountingEntry buildAccountingEntry(FolioUser user, Folio folio);

    JIRACustomFieldEntry buildEarnedValuedEntry(FolioUser user, EarnedValueResolver earnedValueResolver);

    /**
     * The next rule id comes from the caller rather than being derived here.
     */
    OTRuleEditEntry buildOvertimeRuleEntry(FolioUser user, Folio folio, OTRule otRule, int nextRuleId);

    /**
     * Takes a second folio, folioCustomizedFields, alongside the folio; getFolioCustomField takes
     * the same pair but returns a flat list instead of a group.
     */
    CustomFieldGroup buildFolioCustomFieldValuesEntry(FolioUser user, Folio folio, Folio folioCustomizedFields);

    List<CustomFieldEntry> getFolioCustomField(FolioUser user, Folio folio, Folio folioCustomizedFields);
    
    CustomFieldGroup buildFolioCustomFieldGroupWithUserDisplay(FolioUser user, Folio folio);

    CustomFieldGroup buildCustomFieldGroup(FolioUser user, Folio folio, CustomFieldType customfieldtype);

    /**
     * The only builder that needs neither user nor folio, working from the given custom fields
     * alone.
     */
    List<CustomFieldEntry> buildFolioCustomFieldEntriesWithDefaultDisplay(List<FolioCustomField> folioCustomFields);
    
    List<CustomFieldEntry> buildDisplayedFolioCustomFieldEntries(FolioUser user, Folio folio);

}
