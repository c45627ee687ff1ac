/*
 * Turns audit changes on a folio and its configuration into display entries for the folio's
 * history. buildChangeEntry asks getDescription for a localized sentence and drops the change when
 * it is blank. Otherwise it copies the stored old and new values verbatim, with no id lookup or
 * masking. getDescription identifies the changed entity by type and loads the current record
 * through the matching DAO or service. It then passes a readable label into the change's
 * description, such as a name, user key, weekday, date or currency code. The portfolio overload
 * always yields nothing.
 */
package com.pridedor.folio.service.audit;

import com.pridedor.folio.currency.ao.CurrencyAOService;
import com.pridedor.folio.currency.api.Currency;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Nwd;
import com.pridedor.folio.model.NwdDao;
import com.pridedor.folio.model.Status;
import com.pridedor.folio.model.StatusDao;
import com.pridedor.folio.model.WorkingDay;
import com.pridedor.folio.model.WorkingDayDao;
import com.pridedor.folio.model.audit.Change;
import com.pridedor.folio.model.audit.ChangeOperation;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.DayOfWeek;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.OTRuleDao;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.permission.FolioAdminDao;
import com.pridedor.folio.model.permission.PermissionGroup;
import com.pridedor.folio.model.permission.PermissionGroupDao;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.ExternalTeam;
import com.pridedor.folio.model.team.ExternalTeamDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.ExternalTeamService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.web.rest.folio.audit.ChangeEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioChangeEntryFactory extends AbstractChangeEntryFactory {

    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;
    @Autowired
    private CustomFieldDao customFieldDao;
    @Autowired
    private ExpenseDao expenseDao;
    @Autowired
    private PositionDao positionDao;
    @Autowired
    private StatusDao statusDao;
    @Autowired
    private FolioAdminDao folioAdminDao;
    /**
     * Turns a stored status id into the issue-tracker status whose name labels status changes.
     */
    @Autowired
    private JIRAService jiraService;
    @Autowired
    private WorkingDayDao workingDayDao;
    @Autowired
    private NwdDao nonWorkingDayDao;
    @Autowired
    private BaselineDao baselineDao;
    @Autowired
    private ExternalTeamDao externalTeamDao;
    @Autowired
    private PermissionGroupDao permissionGroupDao;
    @Autowired
    private ExternalTeamService externalTeamService;
    @Autowired
    private OTRuleDao otRuleDao;
    @Autowired
    private CurrencyAOService currencyAOService;

    @Override
    public Maybe<ChangeEntry> buildChangeEntry(FolioUser user, Folio folio, Change change) {
        ChangeEntry changeEntry = buildBaseChangeEntry(user, change);
        changeEntry.description = getDescription(user, folio, change);
        // A null or blank description, for instance from a folio custom field that no longer
        // exists, keeps the change out of the history.
        if (StringUtils.isBlank(changeEntry.description)) {
            return Option.none();
        }
        // Values are shown as stored; unlike the expenditure factory, there is no id-to-name
        // resolution or wage blurring here.
        changeEntry.oldValue = change.getOldValue();
        changeEntry.newValue = change.getNewValue();
        return Option.some(changeEntry);
    }

    @Override
    public Maybe<ChangeEntry> buildChangeEntry(FolioUser user, Portfolio portfolio, Change change) {
        // folio change entry factory should not be used for portfolio-associated objects
        return Option.none();
    }

    /**
     * Tests entity types one after another in a fixed order and returns from the first match; a
     * change that matches no branch reaches the plain description at the end.
     */
    private String getDescription(FolioUser user, Folio folio, Change change) {
        I18n i18n = user.getI18n();

        // A change on the folio itself concerns either a built-in attribute or, when the field
        // name is numeric, a folio custom field. Field "5" loads folio custom field 5 and puts its
        // name in the summary. A missing field yields null, which drops the change.
        if (change.isOnEntity(Folio.class)) { // Custom field
            if (StringUtils.isNumeric(change.getField())) {
                FolioCustomField customField = folioCustomFieldDao.getFolioCustomField(Long.parseLong(change.getField()));
                return customField != null ? change.getSummary(i18n, customField.getName()) : null;
            }
            return change.getSummary(i18n);

        } else {
            if (change.isOnEntity(Expense.class)) {
                Expense expense = expenseDao.load(change.getEntityId());
                // Expenses, and positions below, are labelled by their current name, or null when
                // the record has been deleted.
                return change.getDescription(i18n, expense != null ? expense.getName() : null);

            } else {
                if (change.isOnEntity(Position.class)) {
                    Position position = positionDao.rawLoad(change.getEntityId());
                    return change.getDescription(i18n, position != null ? position.getName() : null);

                } else {
                    if (change.isOnEntity(Status.class)) {
                        // Two-step lookup: the folio's status row holds the issue-tracker status
                        // id, which jiraService turns into a status name. Without the row, only
                        // the plain description is given. Without the tracker status, the name
                        // argument is null.
                        Status status = statusDao.getStatus(change.getEntityId());
                        if (status == null)
                            return change.getDescription(i18n);

                        com.atlassian.jira.issue.status.Status issueStatus = jiraService.getStatus(status.getStatusId());
                        return change.getDescription(i18n, issueStatus != null ? issueStatus.getName() : null);

                    } else {
                        if (change.isOnEntity(FolioAdmin.class)) {
                            FolioAdmin folioAdmin = folioAdminDao.load(change.getEntityId());
                            // Folio admins are labelled by user key, not by a display name.
                            return change.getDescription(i18n, folioAdmin != null ? folioAdmin.getUserKey() : null);

                        } else {
                            if (change.isOnEntity(PermissionGroup.class)) {
                                PermissionGroup permissionGroup = permissionGroupDao.load(change.getEntityId());

                                // A deleted group still yields a description, with a null
                                // argument.
                                if (permissionGroup == null) return change.getDescription(i18n, null);

                                // The first matching permission wins, so a group with both write
                                // and rates access is described as super admins. A group with
                                // neither gets the generic access label. The label is lowercased
                                // so it reads inside the sentence, followed by the group name.
                                if (permissionGroup.getCanWrite())
                                    return change.getDescription(i18n, StringUtils.lowerCase(i18n.getText("kt.folio.super.admins")), permissionGroup.getName());
                                if (permissionGroup.getCanAccessRates())
                                    return change.getDescription(i18n, StringUtils.lowerCase(i18n.getText("kt.folio.rates.manager")), permissionGroup.getName());

                                return change.getDescription(i18n, StringUtils.lowerCase(i18n.getText("kt.folio.access.to")), permissionGroup.getName());

                            } else {
                                if (change.isOnEntity(WorkingDay.class)) { // Working days
                                    WorkingDay workingDay = workingDayDao.getWorkingDay(change.getEntityId());
                                    // The stored weekday is an ordinal mapped to a DayOfWeek
                                    // constant, whose enum name becomes the label.
                                    return change.getDescription(i18n, workingDay != null ? DayOfWeek.fromOrdinal(workingDay.getWeekDay()).name() : null);

                                } else {
                                    if (change.isOnEntity(Nwd.class)) { // Non working days
                                        Nwd nonWorkingDay = nonWorkingDayDao.getNonWorkingDay(change.getEntityId());
                                        // Non-working days are labelled by the date's toString
                                        // form.
                                        return change.getDescription(i18n, nonWorkingDay != null ? nonWorkingDay.getDate().toString() : null);

                                    } else {
                                        if (change.isOnEntity(CustomField.class)) {
                                            // Here the entity id itself is the custom field id,
                                            // unlike the numeric-field case for changes on the
                                            // folio.
                                            CustomField customField = customFieldDao.getCustomField(change.getEntityId());
                                            return change.getDescription(i18n, customField != null ? customField.getName() : null);

                                        } else {
                                            if (change.isOnEntity(Baseline.class)) {
                                                Baseline baseline = baselineDao.load(change.getEntityId());
                                                return change.getDescription(i18n, baseline != null ? baseline.getName() : null);

                                            } else {
                                                if (change.isOnEntity(FolioCustomField.class)) {
                                                    FolioCustomField folioCustomField = folioCustomFieldDao.getFolioCustomField(change.getEntityId());
                                                    return change.getDescription(i18n, folioCustomField != null ? folioCustomField.getName() : null);

                                                } else {
                                                    if (change.isOnEntity(OTRule.class)) {
                                                        OTRule overtimeRule = otRuleDao.load(change.getEntityId());
                                                        return change.getDescription(i18n, overtimeRule != null ? overtimeRule.getName() : null);

                                                    }else {
                                                        // Only the creation or deletion of a currency is
                                                        // labelled with its code; an update skips this
                                                        // lookup and goes on to the next check. A currency
                                                        // that is not found passes null.
                                                        if (change.isOnEntity(Currency.class) && !ChangeOperation.UPDATE.equals(change.getOperation())) {
                                                            Optional<Currency> currency = currencyAOService.getCurrency(change.getEntityId());
                                                            return change.getDescription(i18n, currency.isPresent() ? currency.get().getCode() : null);
                                                        } else {
                                                            if (change.isOnEntity(ExternalTeam.class)) {
                                                                ExternalTeam externalTeam = externalTeamDao.load(change.getEntityId());
                                                                // The team label comes from the team details
                                                                // service, at NORMAL detail level, for this user and
                                                                // folio; when no details are defined, the argument
                                                                // is null.
                                                                Maybe<ExternalTeamEntry> tempoTeamDetails = externalTeamService.getTempoTeamDetails(user, folio, externalTeam, ExternalTeamEntry.DetailLevel.NORMAL);
                                                                return change.getDescription(i18n, tempoTeamDetails.isDefined() ? tempoTeamDetails.get().name : null);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return change.getDescription(i18n);
    }

}
