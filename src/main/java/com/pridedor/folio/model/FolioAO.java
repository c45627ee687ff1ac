/*
 * Active Objects interface mapped to the FOLIO table; @Preload makes its columns load with each
 * fetched entity. It inherits the ID key and deleted date from Entity. On top of that it adds the
 * name, money settings, dates, owner, filter and rapid view ids, scheme ids, label strings and
 * boolean switches. The string constants name its columns for queries. Related rows are declared
 * as one-to-many arrays, a single timeline as one-to-one, and portfolios and OT rules as
 * many-to-many through join entities.
 */
package com.pridedor.folio.model;

import com.pridedor.folio.model.comment.CommentAO;
import com.pridedor.folio.model.customfield.CustomFieldAO;
import com.pridedor.folio.model.expense.ExpenseAO;
import com.pridedor.folio.model.expense.OTRuleAO;
import com.pridedor.folio.model.expense.OTRuleToFolioAO;
import com.pridedor.folio.model.expense.PositionAO;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldAO;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldValueAO;
import com.pridedor.folio.model.permission.FolioAdminAO;
import com.pridedor.folio.model.permission.PermissionGroupAO;
import com.pridedor.folio.model.portfolio.FolioToPortfolioAO;
import com.pridedor.folio.model.portfolio.PortfolioAO;

import java.util.Date;

import net.java.ao.ManyToMany;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

/**
 * Active Objects model for a Folio
 * 
 */
@Table("FOLIO")
@Preload
public interface FolioAO extends Entity {

    /**
     * Redeclares Entity.ID with the same value, so either constant names the primary key column.
     */
    String ID                                = "ID";
    String NAME                              = "NAME";
    String RESERVE                           = "RESERVE";
    String CONTINGENCY                       = "CONTINGENCY";
    String TOLERANCE                         = "TOLERANCE";
    String CURRENCY_CODE                     = "CURRENCY_CODE";
    String START_DATE                        = "START_DATE";
    String END_DATE                          = "END_DATE";
    String CLOSED_DATE                       = "CLOSED_DATE";
    String OWNER_USER_NAME                   = "OWNER_USER_NAME";
    String SAVED_FILTER_ID                   = "SAVED_FILTER_ID";
    String RAPID_VIEW_ID                     = "RAPID_VIEW_ID";
    /**
     * The constant is called EARNED_FIELD but its value is EARNED_FIELD_ID, the column behind
     * getEarnedFieldId.
     */
    String EARNED_FIELD                      = "EARNED_FIELD_ID";
    String PROGRESSIVELY_EARNED_LABELS       = "PROGRESSIVELY_EARNED_LABELS";
    String CAPITALIZED_ISSUES_LABELS         = "CAPITALIZED_ISSUES_LABELS";
    String ALL_PROGRESSIVELY_EARNED          = "ALL_PROGRESSIVELY_EARNED";
    String TASK_PROGRESS_METHOD              = "TASK_PROGRESS_METHOD";
    String DESCRIPTION                       = "DESCRIPTION";
    String SYNCHED_WITH_JIRA                 = "SYNCHED_WITH_JIRA";
    String APPLYING_USER_RATES               = "APPLYING_USER_RATES";
    String SYNCHED_WITH_TEMPO                = "SYNCHED_WITH_TEMPO";
    String SYNCHED_WITH_ACCOUNTS             = "SYNCHED_WITH_ACCOUNTS";
    String WITH_REVENUE                      = "WITH_REVENUE";
    String WITH_EARNED                       = "WITH_EARNED";
    String TARGETED_UNITS                    = "TARGETED_UNITS";
    String HIDING_EMPTY_PORTFOLIOS           = "HIDING_EMPTY_PORTFOLIOS";
    String COMPLETION_BASED_ON_DAYS          = "COMPLETION_BASED_ON_DAYS";
    String COMPLETION_RATIO_METHOD           = "COMPLETION_RATIO_METHOD";
    String WORKLOAD_SCHEME_ID                = "WORKLOAD_SCHEME_ID";
    String HOLIDAY_SCHEME_ID                 = "HOLIDAY_SCHEME_ID";
    String RATE_TABLE_ID                     = "RATE_TABLE_ID";
    String BUDGET                            = "BUDGET";
    String CUSTOMER                          = "CUSTOMER";
    String FISCAL_YEAR                       = "FISCAL_YEAR";

    /**
     * NotNull puts a NOT NULL constraint on the column, so a folio cannot be stored without a
     * name.
     */
    @NotNull
    String getName();

    void setName(String name);

    /**
     * Reserve is required, while tolerance, targeted units, contingency and budget are nullable
     * Doubles that callers must check.
     */
    @NotNull
    Double getReserve();

    void setReserve(Double reserve);

    Double getTolerance();

    void setTolerance(Double tolerance);

    Double getTargetedUnits();

    void setTargetedUnits(Double targetedUnits);

    Double getContingency();

    void setContingency(Double contingency);

    @NotNull
    String getCurrencyCode();

    void setCurrencyCode(String currencyCode);

    Double getBudget();

    void setBudget(Double budget);

    /**
     * Start and end dates are both required; nothing here enforces their order.
     */
    @NotNull
    Date getStartDate();

    void setStartDate(Date startDate);

    @NotNull
    Date getEndDate();

    void setEndDate(Date endDate);

    Date getClosedDate();

    void setClosedDate(Date date);

    /**
     * Unlimited length stores the description as a text column instead of a bounded varchar.
     */
    @StringLength(StringLength.UNLIMITED)
    String getDescription();

    void setDescription(String description);

    @NotNull
    String getOwnerUserName();

    void setOwnerUserName(String userName);

    /**
     * Saved filter id is required; the rapid view id below is optional.
     */
    @NotNull
    Long getSavedFilterId();

    void setSavedFilterId(Long savedFilterId);

    Long getRapidViewId();

    void setRapidViewId(Long rapidViewId);

    /**
     * Scheme and rate table ids are nullable Integers, unlike the Long filter and view ids.
     */
    Integer getWorkloadSchemeId();

    void setWorkloadSchemeId(Integer workloadSchemeId);

    Integer getHolidaySchemeId();

    void setHolidaySchemeId(Integer holidaySchemeId);

    Integer getRateTableId();

    void setRateTableId(Integer rateTableId);

    String getEarnedFieldId();

    void setEarnedFieldId(String earnedFieldId);

    String getProgressivelyEarnedLabels();

    void setProgressivelyEarnedLabels(String labels);

    String getCapitalizedIssuesLabels();

    void setCapitalizedIssuesLabels(String value);

    /**
     * Primitive boolean flags, so callers never receive null for them.
     */
    boolean isSynchedWithJIRA();

    void setSynchedWithJIRA(boolean synched);

    boolean isApplyingUserRates();

    void setApplyingUserRates(boolean sync);

    boolean isSynchedWithTempo();

    void setSynchedWithTempo(boolean synched);

    boolean isSynchedWithAccounts();

    void setSynchedWithAccounts(boolean synched);

    boolean isCompletionBasedOnDays(); //TODO : move to enum

    void setCompletionBasedOnDays(boolean completionBasedOnDays);

    boolean isWithRevenue();

    void setWithRevenue(boolean withRevenue);

    boolean isWithEarned();

    void setWithEarned(boolean earnedValue);

    /**
     * Default configuration to build simple folio
     */
    boolean isDefaultConfig();

    /**
     * No column-name constant is declared for this flag, unlike the other settings.
     */
    void setDefaultConfig(boolean trueOrFalse);

    boolean isAllProgressivelyEarned();

    void setAllProgressivelyEarned(boolean allProgressivelyEarned);

    String getTaskProgressMethod();

    void setTaskProgressMethod(String taskProgressMethod);

    boolean isHidingEmptyPortfolios();

    void setHidingEmptyPortfolios(boolean hidingEmptyPortfolios);

    String getCustomer();
    void setCustomer(String customer);

    Date getFiscalYear();
    void setFiscalYear(Date fiscalYear);

    /**
     * Each one-to-many array holds rows of the child entity that point back to this folio.
     */
    @OneToMany
    ExpenseAO[] getExpenses();

    @OneToMany
    FolioFormatAO[] getFormats();

    @OneToOne
    TimelineAO getTimeline();

    @OneToMany
    PositionAO[] getPositions();

    @OneToMany
    NwdAO[] getNwds();

    @OneToMany
    WorkingDayAO[] getWorkingDays();

    @OneToMany
    FolioAdminAO[] getAdmins();

    @OneToMany
    PermissionGroupAO[] getGroups();

    @OneToMany
    StatusAO[] getStatuses();

    @OneToMany
    CustomFieldAO[] getCustomFields();

    @OneToMany
    FolioCustomFieldAO[] getFolioCustomFields();

    @OneToMany
    CommentAO[] getComments();

    @OneToMany
    FolioCustomFieldValueAO[] getValues();

    /**
     * Joined through FolioToPortfolioAO, so a folio may sit in several portfolios and a portfolio
     * may hold several folios.
     */
    @ManyToMany(FolioToPortfolioAO.class)
    PortfolioAO[] getPortfolios();

    @ManyToMany(OTRuleToFolioAO.class)
    OTRuleAO[] getOTRules();

    /**
     * Stored as a plain string; nothing here ties the column to the CompletionRatioMethod enum.
     */
    String getCompletionRatioMethod();

    void setCompletionRatioMethod(String completionRatioMethod);
}
