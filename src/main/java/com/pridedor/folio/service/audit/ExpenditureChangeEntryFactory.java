/*
 * Turns audit changes on expense, position, allocation, wage, worked-hours and attachment data
 * into display entries for a folio's history. buildChangeEntry first gets a localized description
 * from getDescription and drops the change when that description is blank. Only then are the old
 * and new values rendered through getDisplayValue. getDisplayValue turns overtime-rule and
 * team-role ids into names and hides wage values from users who cannot edit the folio. The
 * portfolio overload always yields nothing.
 */
package com.pridedor.folio.service.audit;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.model.attachment.AttachmentDao;
import com.pridedor.folio.model.audit.Change;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.OTRuleDao;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.AllocationDao;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.member.WageDao;
import com.pridedor.folio.model.member.WorkedHours;
import com.pridedor.folio.model.member.WorkedHoursDao;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.team.TempoTeamRoleService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.web.rest.folio.audit.ChangeEntry;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExpenditureChangeEntryFactory extends AbstractChangeEntryFactory {

    /**
     * Audited field names whose stored values are ids; getDisplayValue resolves them to names
     * instead of showing the raw id.
     */
    public static final String OT_RULE_ID_FIELD_NAME = "otRuleId";
    public static final String TEAM_ROLE_ID_FIELD_NAME = "teamRoleId";

    @Autowired
    private OTRuleDao otRuleDao;
    @Autowired
    private CustomFieldDao customFieldDao;
    @Autowired
    private AllocationDao allocationDao;
    @Autowired
    private WageDao wageDao;
    @Autowired
    private WorkedHoursDao workedHoursDao;
    @Autowired
    private AttachmentDao attachmentDao;
    @Autowired
    private TempoTeamRoleService teamRoleService;

    @Override
    public Maybe<ChangeEntry> buildChangeEntry(FolioUser user, Folio folio, Change change) {
        ChangeEntry changeEntry = buildBaseChangeEntry(user, change);
        changeEntry.description = getDescription(change, user.getI18n());
        // A null or blank description means the change could not be described, for example a
        // custom field that no longer exists, so the change is left out of the history entirely.
        if (StringUtils.isBlank(changeEntry.description)) {
            return Option.none();
        }
        // Edit rights are read once and shared by the old-value and new-value renderings.
        boolean userCanEditFolio = user.canEdit(folio);
        changeEntry.oldValue = getOldValue(user, change, userCanEditFolio);
        changeEntry.newValue = getNewValue(user, change, userCanEditFolio);
        // Wage changes are flagged sensitive whether or not their values were blurred for this
        // user.
        changeEntry.sensitive = change.isOnEntity(Wage.class);
        return Option.some(changeEntry);
    }

    @Override
    public Maybe<ChangeEntry> buildChangeEntry(FolioUser user, Portfolio portfolio, Change change) {
        // folio change entry factory should not be used for portfolio-associated objects
        return Option.none();
    }

    private String getNewValue(FolioUser user, Change change, boolean canEdit) {
        return getDisplayValue(user, change, change.getNewValue(), canEdit);
    }

    private String getOldValue(FolioUser user, Change change, boolean canEdit) {
        return getDisplayValue(user, change, change.getOldValue(), canEdit);
    }

    /**
     * Order matters: the id-field checks return before the wage check, so those fields are never
     * blurred. Example: field otRuleId with value "42" loads rule 42 and returns its name, or an
     * empty string if the rule is gone. A non-numeric value such as "n/a" is returned unchanged,
     * and null becomes an empty string.
     */
    private String getDisplayValue(FolioUser user, Change change, String fieldValue, boolean canEdit) {
        String displayName = fieldValue == null ? "" : fieldValue;
        if (change.isOnField(OT_RULE_ID_FIELD_NAME)) {
            if (StringUtils.isNumeric(fieldValue)) {
                OTRule rule = otRuleDao.load(Long.valueOf(fieldValue));
                return rule != null ? rule.getName() : "";
            }
            return displayName;
        }
        if (change.isOnField(TEAM_ROLE_ID_FIELD_NAME)) {
            if (StringUtils.isNumeric(fieldValue)) {
                // Team roles are fetched for the viewing user, then looked up by the parsed
                // integer id.
                TempoTeamRoles teamRoles = teamRoleService.getTempoTeamRoles(user);
                return teamRoles.getTeamRole(Integer.valueOf(fieldValue)).getName();
            }
            return displayName;
        }
        // wage values are blurred for users who cannot edit the folio
        if (change.isOnEntity(Wage.class)) {
            // Editors see the raw value; everyone else sees the localized blur label in place of
            // both the old and the new value.
            displayName = canEdit ? fieldValue : user.getI18n().getText(Labels.BLUR.getKey());
        }
        return displayName;
    }

    /**
     * Checks entity types in a fixed order and returns from the first match; a change on none of
     * them falls through to the plain description at the end.
     */
    private String getDescription(Change change, I18n i18n) {
        if (change.isOnEntity(Expense.class) || change.isOnEntity(Position.class)) {
            // On expenses and positions a numeric field name is a custom field id. Field "17"
            // loads custom field 17 and puts its name in the summary. If that field is missing,
            // null is returned and buildChangeEntry drops the change.
            if (StringUtils.isNumeric(change.getField())) {
                CustomField customField = customFieldDao.getCustomField(Long.parseLong(change.getField()));
                return customField != null ? change.getSummary(i18n, customField.getName()) : null;
            }
            return change.getSummary(i18n);

        } else {
            if (change.isOnEntity(Allocation.class)) {
                Allocation allocation = allocationDao.load(change.getEntityId());
                // Allocations, wages and worked hours are labelled with a localized starting-on
                // text built from the record's start date; a deleted record passes null instead.
                return change.getDescription(i18n, allocation == null ? null : i18n.getText(Labels.STARTING_ON.getKey(), allocation.getStartDate()));

            } else {
                if (change.isOnEntity(Wage.class)) {
                    Wage wage = wageDao.load(change.getEntityId());
                    return change.getDescription(i18n, wage == null ? null : i18n.getText(Labels.STARTING_ON.getKey(), wage.getStartDate()));

                } else {
                    if (change.isOnEntity(WorkedHours.class)) {
                        WorkedHours workedHours = workedHoursDao.load(change.getEntityId());
                        return change.getDescription(i18n, workedHours == null ? null : i18n.getText(Labels.STARTING_ON.getKey(), workedHours.getStartDate()));

                    } else {
                        if (change.isOnEntity(Attachment.class)) {
                            Attachment attachment = attachmentDao.findById(change.getEntityId());
                            // Attachments are labelled with their file name, or null when the
                            // attachment is no longer found.
                            return change.getDescription(i18n, attachment == null ? null : attachment.getFilename());
                        }
                    }
                }
            }
        }
        return change.getDescription(i18n);
    }
}
