/*
 * Reads, creates, copies, closes, soft-deletes, recovers and hard-deletes folios for a user, and
 * turns them into REST entries. It also computes workload hours and weights and estimate totals
 * from a folio's calendar and Jira filter. Almost every public method wraps its work in a
 * CommandWithReturn handed to one of the doWithUser… permission helpers and reports failure as a
 * ServiceOutcome carrying an ErrorCollection. Folios are loaded through the private getFolio,
 * whose initializeAll attaches portfolios and dependencies and compares the saved filter's query
 * hash with filterCheck, evicting cached positions when the query changed. Methods that return
 * list entries first fetch the global default folio, whose custom fields shape each entry and
 * whose settings fill in values a request leaves out.
 */
package com.pridedor.folio.service.folio;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.sharing.SharedEntity;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.budget.api.event.FolioCreatedEvent;
import com.pridedor.budget.api.event.FolioHardDeletedEvent;
import com.pridedor.budget.api.event.FolioSoftDeletedEvent;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDtoBuilder;
import com.pridedor.folio.model.FolioFormat;
import com.pridedor.folio.model.FolioFormatDao;
import com.pridedor.folio.model.FormatType;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.NwdDao;
import com.pridedor.folio.model.StatusDao;
import com.pridedor.folio.model.WorkingDayDao;
import com.pridedor.folio.model.comment.Comment;
import com.pridedor.folio.model.comment.CommentDao;
import com.pridedor.folio.model.comment.CommentLvl;
import com.pridedor.folio.model.comment.CommentType;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.expense.BaselineDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.issue.IssueDetails;
import com.pridedor.folio.model.permission.FolioAdmin;
import com.pridedor.folio.model.permission.FolioAdminDao;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDao;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.time.WorkingScheduleFactory;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.AttachmentRepository;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.service.api.ExternalTeamService;
import com.pridedor.folio.service.api.FolioHistoryService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.service.customfield.CustomFieldFactory;
import com.pridedor.folio.service.jira.IssueTypeStats;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.EnumUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.client.agile.AgileService;
import com.pridedor.folio.web.rest.OptionEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldFiltersEntry;
import com.pridedor.folio.web.rest.folio.FolioEntry;
import com.pridedor.folio.web.rest.folio.FolioListEntry;
import com.pridedor.folio.web.rest.folio.FolioListModel;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;
import com.pridedor.folio.web.rest.folio.FolioResource;
import com.pridedor.folio.web.rest.folio.config.FolioAccountingEntry;
import com.pridedor.folio.web.rest.folio.config.FormatEntry;
import com.pridedor.folio.web.rest.folio.config.PermissionEntry;
import com.pridedor.folio.web.rest.folio.cost.MaxWorkLoadEntry;
import com.pridedor.folio.web.rest.folio.cost.PlannedEffortEntry;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.platform.api.event.EventPublisher;
import com.pridedor.platform.api.issue.IssueFilter;
import com.pridedor.platform.api.user.TempoUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

public class FolioServiceImpl extends AbstractResultService implements FolioService
{
    /**
     * Spring-injected DAOs and services. folioDao, positionDao, jiraService, datePickerHelper and
     * cachedPosition, used throughout, are not declared in this class and come from the superclass
     * chain.
     */
    @Autowired private WorkingDayDao workingDayDao;
    @Autowired private CustomFieldDao customFieldDao;
    @Autowired private FolioCustomFieldDao folioCustomFieldDao;
    @Autowired private PortfolioDao portfolioDao;
    @Autowired private ExpenseDao expenseDao;
    @Autowired private StatusDao statusDao;
    @Autowired private FolioAdminDao folioAdminDao;
    @Autowired private FolioFormatDao folioFormatDao;
    @Autowired private CommentDao commentDao;
    @Autowired private NwdDao nwdDao;
    @Autowired private BaselineDao baselineDao;
    /**
     * Used only by softDelete, to remove the folio's planned allocations under ScopeType.FOLIO.
     */
    @Autowired private AOAllocationService plannedAllocationsDao;
    @Autowired private ExternalTeamService externalTeamService;

    @Autowired private FolioFilterFactory folioFilterFactory;
    @Autowired private FolioFactory folioFactory;
    @Autowired private FolioValidator folioValidator;

    @Autowired private AttachmentRepository attachmentRepository;
    @Autowired private CustomFieldFactory customFieldFactory;

    @Autowired private GlobalConfigurationService globalConfigurationService;

    @Autowired private FolioHistoryService folioHistoryService;
    @Autowired private ExpenseService expenseService;
    @Autowired private AgileService agileService;
    @Autowired private WorkingScheduleFactory workingScheduleFactory;
    @Autowired private TeamService teamService;
    @Autowired private EventPublisher eventPublisher;
    /**
     * Supplies the EarnedValueResolver whose field id tells the Jira estimate queries which field
     * to read.
     */
    @Autowired private EarnedValueResolverProvider earnedValueResolverProvider;

    /**
     * Maps folio id to the hash code of its saved filter's query as last seen by
     * checkCacheIntegrityFor. It is shared by all calls on this instance, so every access to it is
     * synchronized on the map itself.
     */
    private final Map<Long, Integer> filterCheck = new HashMap<>();

    /**
     * Resolves the folio to show: the given id, or the sensible default when the id is null. Only
     * a live folio the user can view is returned. On success it records the folio as last visited
     * and builds the full entry with its current filter.
     */
    @Override
    public ServiceOutcome<FolioEntry> getFolioToDisplay(final FolioUser user, final Long id)
    {
    	Folio folio;
        // No id means the user asked for "whatever to show". An error from the default lookup is
        // passed straight through, while a valid but null default falls through to the not-found
        // message below.
        if(id == null)
        {
            ServiceOutcome<Folio> defaultFolioOutcome = getSensibleDefaultFolio(user);
            if(!defaultFolioOutcome.isValid())
                return ServiceOutcomeImpl.from(defaultFolioOutcome.getErrorCollection(), null);
            folio = defaultFolioOutcome.getReturnedValue();
        }
        else
        {
            folio = getFolio(id);
        }

        ErrorCollection errors = new SimpleErrorCollection();
        // canView is only reached for a non-null folio, thanks to the short-circuit.
        if(folio != null && user.canView(folio))
        {
        	// A soft-deleted folio is never displayed. Users who can edit it get the recovery
        	// message, others get the soft-deleted message, and both carry the NOT_FOUND reason.
        	if(folio.isDeleted())
        	{
        		if(user.canEdit(folio))
        		{
        			errors.addErrorMessage(user.getI18n().getText("kt.folio.recovery.msg"), ErrorCollection.Reason.NOT_FOUND);
        			return ServiceOutcomeImpl.from(errors, null);
        		}
        		else
        		{
        			errors.addErrorMessage(user.getI18n().getText("kt.folio.soft.deleted"), ErrorCollection.Reason.NOT_FOUND);
        			return ServiceOutcomeImpl.from(errors, null);
        		}
        	}
        	
            folioHistoryService.storeFolio(user, folio.getId());  // Store new last visited folio in history

            // The entry is built from the value unwrapped from agileService.synchronizeFolio
            // rather than from the loaded folio itself. currentFilter is filled in afterwards from
            // the loaded folio's saved filter id.
            FolioEntry folioEntry = folioFactory.buildFolioEntry(user, agileService.synchronizeFolio(user, folio).get());
            folioEntry.currentFilter = folioFilterFactory.buildSavedFilterEntry(user, folio.getSavedFilterId());
            
            return ServiceOutcomeImpl.ok(folioEntry);
        }
        // A missing folio and a folio the user may not view both end here with the same NOT_FOUND
        // message, so callers cannot tell the two apart.
        errors.addErrorMessage(user.getI18n().getText("kt.folio.error.none"), ErrorCollection.Reason.NOT_FOUND);
        return ServiceOutcomeImpl.from(errors, null);
    }

    /**
     * Loads a folio by id for a user. It returns NOT_FOUND when no folio exists, or the errors
     * from assertUserCanSeeFolio when the user may not see it.
     */
    @Override
    public ServiceOutcome<Folio> getFolio(final FolioUser user, final Long folioId)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Folio>>()
        {
            @Override
            public ServiceOutcome<Folio> execute() throws Exception
            {
                // The private overload loads and fully initializes the folio, including the filter
                // cache check, before the visibility check runs.
                final Folio folio = getFolio(folioId);
                if(folio == null) return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.none"), ErrorCollection.Reason.NOT_FOUND);
                final ErrorCollection errorCollection = assertUserCanSeeFolio(user, folio);
                if(errorCollection.hasAnyErrors()) return ServiceOutcomeImpl.from(errorCollection, null);
                return ServiceOutcomeImpl.ok(folio);
            }
        });
    }

    /**
     * Same contract as getFolio, but it looks the folio up from one of its positions.
     */
    @Override
    public ServiceOutcome<Folio> getFolioByPositionId(final FolioUser user, final Long positionId)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Folio>>()
        {
            @Override
            public ServiceOutcome<Folio> execute() throws Exception
            {
                final Folio folio = folioDao.findByPositionId(positionId);
                if(folio == null) return ServiceOutcomeImpl.error(user.getI18n().getText("kt.folio.error.none"), ErrorCollection.Reason.NOT_FOUND);
                final ErrorCollection errorCollection = assertUserCanSeeFolio(user, folio);
                if(errorCollection.hasAnyErrors()) return ServiceOutcomeImpl.from(errorCollection, null);
                // Here the folio is initialized only after the visibility check passes, because
                // findByPositionId does not run initializeAll the way the private getFolio does.
                initializeAll(folio);
                return ServiceOutcomeImpl.ok(folio);
            }
        });
    }

    /**
     * Builds the defaults for the create form from the global default folio: agile status, folio
     * custom fields, and the workload and holiday scheme entries.
     */
    @Override public ServiceOutcome<FolioResource.FolioCreateDefaultEntry> getFolioCreateDefaults(final FolioUser user)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioResource.FolioCreateDefaultEntry>>()
        {
            @Override
            public ServiceOutcome<FolioResource.FolioCreateDefaultEntry> execute() throws Exception
            {
                final FolioResource.FolioCreateDefaultEntry request = new FolioResource.FolioCreateDefaultEntry();
                final ServiceOutcome<Folio> outcome = globalConfigurationService.getDefaultFolio(user);
                if(!outcome.isValid()) return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
                final Folio defaultFolio = outcome.getReturnedValue();
                request.agile = agileService.getAgileStatus(user);
                // The default folio is passed as both folio arguments, so the custom field values
                // come from the default folio itself.
                request.customFields = folioFactory.getFolioCustomField(user, defaultFolio, defaultFolio);
                request.workloadScheme = folioFactory.buildWorkloadSchemeEntry(user, defaultFolio);
                request.holidayScheme = folioFactory.buildHolidaySchemeEntry(defaultFolio);
                return ServiceOutcomeImpl.ok(request);
            }
        });
    }

    /**
     * Picks a folio to open when none was named: the user's most recent folio from history, else
     * the first folio the user can view. Returns ok(null) when neither exists.
     */
    @Override public ServiceOutcome<Folio> getSensibleDefaultFolio(final FolioUser user)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Folio>>()
        {
            @Override
            public ServiceOutcome<Folio> execute() throws Exception
            {
                final ServiceOutcome<Folio> outcome = folioHistoryService.getMostRecent(user);
                if(!outcome.isValid()) return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
                Folio folio = outcome.getReturnedValue();
                // Fallback scan that stops at the first folio passing user.canView. Deleted state
                // is not checked here, and getFolioToDisplay rejects a deleted result later.
                if(folio == null) // Fall back to the first folio the user can view
                    folio = folioDao.findFirst(new Predicate<Folio>() {
                        @Override
                        public boolean apply(Folio folio) {
                            return user.canView(folio);
                        }
                    });
                // Reloads by id through the private getFolio, so the returned folio is fully
                // initialized whichever path found it.
                return ServiceOutcomeImpl.ok(folio != null ? getFolio(folio.getId()) : null);
            }
        });
    }

    /**
     * Lists every folio the user can see, as basic list entries. Each entry is shaped by the
     * default folio's custom fields.
     */
    @Override public ServiceOutcome<FolioListModel> getAllFolios(final FolioUser user)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioListModel>>()
        {
            @Override
            public ServiceOutcome<FolioListModel> execute() throws Exception
            {
            	final ServiceOutcome<Folio> outcome = globalConfigurationService.getDefaultFolio(user);
            	if(!outcome.isValid()) return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
            	final FolioListModel model = new FolioListModel();
            	final Folio defaultFolio = outcome.getReturnedValue();
            	// The default folio's custom field list is read once and reused for every entry.
            	final List<FolioCustomField> customFields = defaultFolio.getFolioCustomFields();
                for(Folio folio : folioDao.getAllUserFolios())
                {
                    // A live folio needs only canView, while a soft-deleted one needs canEdit as
                    // well. For example, a deleted folio that the user can view but not edit is
                    // left out.
                    if(  (!folio.isDeleted() || user.canEdit(folio))  
                    		&& user.canView(folio))
                    {
                        // Portfolios are attached here because getAllUserFolios does not go
                        // through initializeAll.
                        folio.setPortfolios(portfolioDao.findByFolio(folio));
                        model.folios.add(folioFactory.buildBasicFolioListEntry(user, folio, customFields));
                    }
                }
                return ServiceOutcomeImpl.ok(model);
            }
        });
    }

    /**
     * Lists folios matching the predicate that the user can view. max caps the number of entries,
     * and 0 means no cap.
     */
    @Override public ServiceOutcome<FolioListModel> getFolioList(final FolioUser user, final Predicate<IFolio> predicate, final int max)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioListModel>>()
        {
            @Override
            public ServiceOutcome<FolioListModel> execute() throws Exception
            {
                final ServiceOutcome<Folio> outcome = globalConfigurationService.getDefaultFolio(user);
            	if(!outcome.isValid()) return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
            	final Folio defaultFolio = outcome.getReturnedValue();
                final FolioListModel model = new FolioListModel();
                for(Folio folio : Lists.newArrayList(folioDao.findBy(predicate)))
                {
                    // The cap is tested before each candidate. With max 2 and five viewable
                    // matches, the third iteration sees size 2 and stops. Folios the user cannot
                    // view never count toward the cap.
                    if((max != 0) && (model.folios.size() >= max)) break;
                    if(user.canView(folio))
                    {
                        folio.setPortfolios(portfolioDao.findByFolio(folio));
                        model.folios.add(folioFactory.buildFolioListEntry(user, folio, defaultFolio.getFolioCustomFields()));
                    }
                }
                return ServiceOutcomeImpl.ok(model);
            }
        });
    }

    /**
     * Sums the original estimate of every issue-type group returned for the folio's saved filter.
     * An empty stats list yields zero.
     */
    @Override
    public ServiceOutcome<BigDecimal> getTotalOriginalEstimate(final FolioUser user, final Folio folio) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<BigDecimal>>()
        {
            @Override
            public ServiceOutcome<BigDecimal> execute() throws Exception
            {
                final EarnedValueResolver resolver = earnedValueResolverProvider.getEarnedValueResolver(user, folio);
                BigDecimal totalPlannedEffort = BigDecimal.ZERO;
                List<IssueTypeStats> stats = jiraService.getIssueValuesByIssueType(user, folio.getSavedFilterId(), resolver.getFieldId());
                // BigDecimal is immutable, so each add result is reassigned to the running total.
                for (IssueTypeStats stat: stats) {
                    totalPlannedEffort = totalPlannedEffort.add(stat.getOriginalEstimate());
                }
                return ServiceOutcomeImpl.ok(totalPlannedEffort);
            }

        });
    }

    /**
     * Totals the effort estimate of the issues that match both the folio's saved filter and the
     * extra filter string, and reports how many issues matched.
     */
    @Override public ServiceOutcome<PlannedEffortEntry> getEstimateFromFilter(final FolioUser user, final Folio folio, final String filter)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PlannedEffortEntry>>()
        {
        	@Override
        	public ServiceOutcome<PlannedEffortEntry> execute() throws Exception 
        	{  
        		final PlannedEffortEntry plannedEffortEntry = new PlannedEffortEntry();
        		final EarnedValueResolver resolver = earnedValueResolverProvider.getEarnedValueResolver(user, folio);
                BigDecimal filteredPlannedEffort = BigDecimal.ZERO;
                ServiceOutcome<List<IssueDetails>> issueBasicInfos = jiraService.getIssuesWithFilter(user, folio.getSavedFilterId(), resolver.getFieldId(), filter);
                
                // On failure the errors are returned together with the still-empty entry rather
                // than null, unlike the other methods in this class.
                if (!issueBasicInfos.isValid()) {
                	return ServiceOutcomeImpl.from(issueBasicInfos.getErrorCollection(), plannedEffortEntry);
                }
                
                for (IssueDetails issueBasicInfo: issueBasicInfos.get()) {
                    filteredPlannedEffort = filteredPlannedEffort.add(issueBasicInfo.getEffortEstimate());
                }
                plannedEffortEntry.setEffort(filteredPlannedEffort);
                // The count is the number of issues returned, including issues whose estimate
                // added nothing to the total.
                plannedEffortEntry.setIssueCount(issueBasicInfos.get().size());
                
                return ServiceOutcomeImpl.ok(plannedEffortEntry);
            }

		});
    }

    /**
     * Working hours in the folio's schedule from the given date up to the folio's end date.
     */
    @Override public ServiceOutcome<MaxWorkLoadEntry> getMaxWorkLoad(final FolioUser user, final Folio folio, final String date) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<MaxWorkLoadEntry>>()
        {
            @Override
            public ServiceOutcome<MaxWorkLoadEntry> execute() throws Exception
            {
                MaxWorkLoadEntry entry = new MaxWorkLoadEntry();
                // The period runs from the parsed date to the folio's end date and skips the
                // folio's non-working days.
                Period period = new Period(datePickerHelper.parseToDate(date), folio.getEndDate(), folio.getNonWorkingDays());
                // An invalid period, such as a start after the end, gives zero hours instead of an
                // error.
                entry.effort = period.isValid() ? folio.getWorkingSchedule().forPeriod(period).countWorkingHours() : BigDecimal.ZERO;
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Turns a weight percentage into hours for a member or scheme pair over a date range. It
     * returns both the computed effort and the weight.
     */
    @Override
    public ServiceOutcome<MaxWorkLoadEntry> computeWorkloadHours(final FolioUser user, final Folio folio, final String userKey,
                                                                final Integer workloadSchemeId, final Integer holidaySchemeId,
                                                                final String startDate, final String endDate,
                                                                final Double weight) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<MaxWorkLoadEntry>>()
        {
            @Override
            public ServiceOutcome<MaxWorkLoadEntry> execute() throws Exception {
                final WorkingSchedule workingSchedule = getWorkingSchedule(folio, userKey, workloadSchemeId, holidaySchemeId);
                MaxWorkLoadEntry entry = new MaxWorkLoadEntry();
                // Here the period excludes the non-working days of the resolved schedule, which
                // may be a member's own.
                Period period = new Period(datePickerHelper.parseToDate(startDate), datePickerHelper.parseToDate(endDate), workingSchedule.getNonWorkingDays());
                // The negated comparison sends zero, negative and NaN weights to the zero result,
                // since NaN > 0.0 is false.
                if (!period.isValid() || !(weight > 0.0)) {
                    entry.weight = BigDecimal.ZERO;
                    entry.effort = BigDecimal.ZERO;
                }
                else {
                    BigDecimal effort = workingSchedule.forPeriod(period).countWorkingHours();
                    // Hours times weight, divided by 100 at scale 2. For example, 160 working
                    // hours at weight 50 gives 160 × 50 / 100 = 80.00.
                    entry.effort = MathUtils.divide(effort.multiply(BigDecimal.valueOf(weight)), BigDecimal.valueOf(100L), 2);
                    // new BigDecimal(double) keeps the exact binary value of the double. Whole
                    // weights such as 50.0 stay exact, but 0.1 expands to many digits.
                    entry.weight = new BigDecimal(weight);
                }
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * The inverse of computeWorkloadHours: given hours of effort, it reports which percentage of
     * the period's working hours they represent.
     */
    @Override
    public ServiceOutcome<MaxWorkLoadEntry> computeWorkloadWeight(final FolioUser user, final Folio folio, final String userKey,
                                                                  final Integer workloadSchemeId, final Integer holidaySchemeId,
                                                                  final String startDate, final String endDate,
                                                                  final Double effort) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<MaxWorkLoadEntry>>() {
            @Override
            public ServiceOutcome<MaxWorkLoadEntry> execute() throws Exception {
                WorkingSchedule workingSchedule = getWorkingSchedule(folio, userKey, workloadSchemeId, holidaySchemeId);
                MaxWorkLoadEntry entry = new MaxWorkLoadEntry();
                // Unlike computeWorkloadHours, this period excludes the folio's non-working days
                // rather than the resolved schedule's.
                Period period = new Period(datePickerHelper.parseToDate(startDate), datePickerHelper.parseToDate(endDate), folio.getNonWorkingDays());
                if (!period.isValid() || !(effort > 0.0)) {
                    entry.weight = BigDecimal.ZERO;
                    entry.effort = BigDecimal.ZERO;
                }
                else {
                    BigDecimal totalEffort = workingSchedule.forPeriod(period).countWorkingHours();
                    // The effort is echoed back as given, converted with the exact-double
                    // BigDecimal constructor.
                    BigDecimal weightedEffort = new BigDecimal(effort);
                    entry.effort = weightedEffort;
                    // Effort over available hours at scale 10, times 100. For example, 40 hours in
                    // a period of 160 working hours gives 40 / 160 = 0.25, a weight of 25.
                    entry.weight = MathUtils.multiply(MathUtils.divide(weightedEffort, totalEffort, 10), BigDecimal.valueOf(100L), 10);
                }
                return ServiceOutcomeImpl.ok(entry);
            }
        });
    }

    /**
     * Resolves the folio's stored status ids into Jira Status objects, under the folio
     * browse-permission helper.
     */
    @Override public ServiceOutcome<List<Status>> getFolioJIRAStatuses(final FolioUser user, final Folio folio)
    {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<List<Status>>>()
        {
            @Override
            public ServiceOutcome<List<Status>> execute() throws Exception
            {
                final List<Status> statuses = Lists.newArrayList();
                for(com.pridedor.folio.model.Status status : folio.getStatuses())
                {
                    Status statusObj = jiraService.getStatus(status.getStatusId());
                    // Status ids that no longer resolve in Jira are skipped, so the result can be
                    // shorter than folio.getStatuses().
                    if(statusObj != null) statuses.add(statusObj);
                }
                return ServiceOutcomeImpl.ok(statuses);
            }
        });
    }

    /**
     * Builds the permission entry for this user and folio. It needs only general folio access, not
     * edit rights on the folio.
     */
    @Override public ServiceOutcome<PermissionEntry> getFolioPermissions(final FolioUser user, final Folio folio)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<PermissionEntry>>()
        {
            @Override
            public ServiceOutcome<PermissionEntry> execute() throws Exception
            {
                return ServiceOutcomeImpl.ok(folioFactory.buildPermissionEntry(user, folio));
            }
        });
    }

    /**
     * Builds the folio's formatting entry under the general access check.
     */
    @Override public ServiceOutcome<FormatEntry> getFormatting(final FolioUser user, final Folio folio)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FormatEntry>>()
        {
            @Override
            public ServiceOutcome<FormatEntry> execute() throws Exception
            {
                return ServiceOutcomeImpl.ok(folioFactory.buildFormatEntry(user, folio));
            }
        });
    }

    /**
     * Builds the folio's accounting entry under the general access check.
     */
    @Override public ServiceOutcome<FolioAccountingEntry> getAccounting(final FolioUser user, final Folio folio)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioAccountingEntry>>()
        {
            @Override
            public ServiceOutcome<FolioAccountingEntry> execute() throws Exception
            {
                return ServiceOutcomeImpl.ok(folioFactory.buildAccountingEntry(user, folio));
            }
        });
    }

    /**
     * Creates a folio whose new saved filter is shared PRIVATE.
     */
    @Override public ServiceOutcome<FolioListEntry> create(final FolioUser user, final FolioRequestEntry requestEntry)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioListEntry>>()
        {
            @Override
            public ServiceOutcome<FolioListEntry> execute() throws Exception
            {
                return createFolio(user, requestEntry, SharedEntity.SharePermissions.PRIVATE);
            }
        });
    }

    /**
     * Creates a folio whose new saved filter is shared GLOBAL. Otherwise it is identical to
     * create.
     */
    @Override public ServiceOutcome<FolioListEntry> createPublic(final FolioUser user, final FolioRequestEntry requestEntry)
    {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioListEntry>>()
        {
            @Override
            public ServiceOutcome<FolioListEntry> execute() throws Exception
            {
                return createFolio(user, requestEntry, SharedEntity.SharePermissions.GLOBAL);
            }
        });
    }

    /**
     * Soft-deletes one folio under the edit-permission helper. It drops the folio's planned
     * allocations, resets caches, publishes FolioSoftDeletedEvent and returns the updated list
     * entry.
     */
    @Override public ServiceOutcome<FolioListEntry> softDelete(final FolioUser user, final Folio folio)
    {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioListEntry>>()
        {
            @Override
            public ServiceOutcome<FolioListEntry> execute() throws Exception
            {
                folioDao.softDelete(user, folio.getId());
                // The in-memory folio gets the deletion time too, so the event and the returned
                // entry both show it as deleted.
                folio.setDeletedDate(TimeUtils.now());
                plannedAllocationsDao.deleteAllocations(folio.getId(), ScopeType.FOLIO);
                resetCaches(user, folio);
                eventPublisher.publish(new FolioSoftDeletedEvent(FolioDtoBuilder.from(folio)));
                // The default folio is fetched only after the deletion, the allocation removal and
                // the event have all run. An error here does not undo those calls.
                final ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);
                if(!defaultFolio.isValid()) return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                return ServiceOutcomeImpl.ok(folioFactory.buildFolioListEntry(user, folio, defaultFolio.getReturnedValue().getFolioCustomFields()));
            }
        });
    }

    /**
     * Soft-deletes each listed folio the user can edit and returns entries only for those. Unlike
     * softDelete, it neither removes planned allocations nor publishes events.
     */
    @Override
	public ServiceOutcome<List<FolioListEntry>> softDeleteAll(final FolioUser user, final List<Folio> folios) {
		return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<FolioListEntry>>>()
        {
            @Override
            public ServiceOutcome<List<FolioListEntry>> execute() throws Exception
            {
            	final List<FolioListEntry> entries = new ArrayList<>();
            	
            	for(Folio folio: folios) 
            	{
            		// Folios the user cannot edit are skipped without an error, so the result can
            		// be shorter than the input.
            		if(user.canEdit(folio))
            		{
            			folioDao.softDelete(user, folio.getId());
            			folio.setDeletedDate(TimeUtils.now());
            			resetCaches(user, folio);
            			// The default folio is re-fetched per folio. If it fails midway, the
            			// method returns errors, but the folios earlier in the list have already
            			// been soft-deleted.
            			final ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);
            			if(!defaultFolio.isValid()) return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
            			entries.add(folioFactory.buildFolioListEntry(user, folio, defaultFolio.getReturnedValue().getFolioCustomFields()));
            		}
            	}
                return ServiceOutcomeImpl.ok(entries);
            }
        });
	}
	
	/**
	 * Restores each listed soft-deleted folio the user can edit, mirroring softDeleteAll,
	 * including the silent skip and the per-folio default-folio fetch.
	 */
	@Override
	public ServiceOutcome<List<FolioListEntry>> recover(final FolioUser user, final List<Folio> folios) {
		return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<FolioListEntry>>>()
        {
            @Override
            public ServiceOutcome<List<FolioListEntry>> execute() throws Exception
            {
            	final List<FolioListEntry> entries = new ArrayList<>();
            	
            	for(Folio folio: folios) 
            	{
            		if(user.canEdit(folio))
            		{
            			folioDao.recover(folio.getId());
            			// Clearing the in-memory deleted date lets the returned entry show the
            			// folio as live again.
            			folio.setDeletedDate(null);
            			resetCaches(user, folio);
            			final ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);
            			if(!defaultFolio.isValid()) return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
            			entries.add(folioFactory.buildFolioListEntry(user, folio, defaultFolio.getReturnedValue().getFolioCustomFields()));
            		}
            	}
                return ServiceOutcomeImpl.ok(entries);
            }
        });
	}

    @Override
    public ServiceOutcome<FolioEntry> linkTeam(final FolioUser user, final Folio folio, final ExternalTeamEntry entry) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioEntry>>()
        {
            @Override
            public ServiceOutcome<FolioEntry> execute() throws Exception
            {
                ServiceOutcome<Boolean> outcome = externalTeamService.linkTeam(user, folio, entry);
                if (!outcome.isValid()) {
                    return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
                }
                else {
                    return ServiceOutcomeImpl.ok(folioFactory.buildFolioEntry(user, folio));
                }
            }
        });
    }

    @Override
    public ServiceOutcome<FolioEntry> updateAssociatedTeam(final FolioUser user, final Folio folio, final ExternalTeamEntry entry) {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioEntry>>()
        {
            @Override
            public ServiceOutcome<FolioEntry> execute() throws Exception
            {
                ServiceOutcome<Boolean> outcome = externalTeamService.updateAssociatedTeam(user, folio, entry);
                if (!outcome.isValid()) {
                    return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
                }
                else {
                    return ServiceOutcomeImpl.ok(folioFactory.buildFolioEntry(user, folio));
                }
            }
        });
    }

	@Override
	public ServiceOutcome<FolioEntry> unLinkTeam(final FolioUser user, final Folio folio, final Long externalTeamId) {
		return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioEntry>>()
        {
            @Override
            public ServiceOutcome<FolioEntry> execute() throws Exception
            {
                ServiceOutcome<Boolean> outcome = externalTeamService.unLinkTeam(user, folio, externalTeamId);
                if (!outcome.isValid()) {
                    return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
                }
                else {
                    return ServiceOutcomeImpl.ok(folioFactory.buildFolioEntry(user, folio));
                }
            }
        });
	}
	
	/**
	 * Lists soft-deleted folios the user can view, with entries shaped by the default folio's
	 * custom fields.
	 */
	@Override
	public ServiceOutcome<FolioListModel> getDeletedFolios(final FolioUser user)
	{
		return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<FolioListModel>>()
		{
			@Override
			public ServiceOutcome<FolioListModel> execute() throws Exception
			{
				final ServiceOutcome<Folio> outcome = globalConfigurationService.getDefaultFolio(user);
				if(!outcome.isValid())
					return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
				
                final Folio defaultFolio = outcome.getReturnedValue();
				final FolioListModel model = new FolioListModel();
				
				for(Folio folio: folioDao.getDeletedFolios())
				{
					// Viewing suffices to see a folio in the bin, but emptyBin removes only folios
					// the user can edit.
					if(user.canView(folio))
					{
						model.folios.add(folioFactory.buildFolioListEntry(user, folio, defaultFolio.getFolioCustomFields()));
					}
				}

				return ServiceOutcomeImpl.ok(model);
			}
		});
	}
	

	/**
	 * Hard-deletes every soft-deleted folio the user can edit and leaves the rest in the bin. It
	 * returns true no matter how many folios were removed, including none.
	 */
	@Override
	public ServiceOutcome<Boolean> emptyBin(final FolioUser user)
	{
		return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<Boolean>>()
		{
			@Override
			public ServiceOutcome<Boolean> execute() throws Exception
			{
				for(Folio folio: folioDao.getDeletedFolios())
				{
					if(user.canEdit(folio))
					{
                        attachmentRepository.deleteAttachments(folio.getId()); // Remove the folio's attachments before deleting the folio itself
                        folioDao.delete(folio.getId());
                        resetCaches(user, folio);
                        // The event is built from the folio object loaded before the delete, so
                        // its data is still available after the row is gone.
                        eventPublisher.publish(new FolioHardDeletedEvent(FolioDtoBuilder.from(folio)));
					}
				}
				
				return ServiceOutcomeImpl.ok(true);
			}
		});
	}

    /**
     * Closes a folio on the given date after validating it, optionally storing a closing comment.
     * It returns the refreshed list entry.
     */
    @Override public ServiceOutcome<FolioListEntry> close(final FolioUser user, final Folio folio, final String closedDate, final String comment)
    {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioListEntry>>()
        {
            @Override
            public ServiceOutcome<FolioListEntry> execute() throws Exception
            {
                final LocalDate date = datePickerHelper.parseToDate(closedDate);
                // Validation runs before any write, so an invalid date leaves the folio untouched.
                ErrorCollection errorCollection = folioValidator.validateClosedDate(user, date);
                if(errorCollection.hasAnyErrors())
                    return ServiceOutcomeImpl.from(errorCollection, null);
                folio.setClosedDate(date);
                folioDao.update(user, folio);
                // A null or empty comment is skipped, but a whitespace-only comment is stored.
                if(!(comment == null || comment.equals("")))
                {
                    // The comment is saved as a SUMMARY at GENERIC level, attributed to the user,
                    // and dated with the closed date rather than the current time.
                    commentDao.addComment(Comment.createFieldsMap(folio.getId(), LinkContextEntry.FolioType.FOLIO, CommentType.SUMMARY, CommentLvl.GENERIC, user.getUserName(), comment, date.toDate()));
                }
                resetCaches(user, folio);
                final ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);
                if(!defaultFolio.isValid()) return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                return ServiceOutcomeImpl.ok(folioFactory.buildFolioListEntry(user, folio, defaultFolio.getReturnedValue().getFolioCustomFields()));
            }
        });
    }

    /**
     * Reopens a folio by clearing its closed date and saving, then returns the refreshed list
     * entry.
     */
    @Override public ServiceOutcome<FolioListEntry> reopen(final FolioUser user, final Folio folio)
    {
        return doWithUserWithFolioEditPermission(user, folio, new CommandWithReturn<ServiceOutcome<FolioListEntry>>()
        {
            @Override
            public ServiceOutcome<FolioListEntry> execute() throws Exception
            {
                folio.setClosedDate(null);
                folioDao.update(user, folio);
                resetCaches(user, folio);
                final ServiceOutcome<Folio> defaultFolio = globalConfigurationService.getDefaultFolio(user);
                if(!defaultFolio.isValid()) return ServiceOutcomeImpl.from(defaultFolio.getErrorCollection(), null);
                return ServiceOutcomeImpl.ok(folioFactory.buildFolioListEntry(user, folio, defaultFolio.getReturnedValue().getFolioCustomFields()));
            }
        });
    }

    /**
     * Creates a new folio from source under edit permission on the source. Each boolean on the
     * request decides whether a group of settings or data comes from the source or from the
     * default folio, or is not copied.
     */
    @Override public ServiceOutcome<FolioListEntry> copy(final FolioUser user, final Folio source, final FolioResource.FolioCopyRequest request)
    {
        return doWithUserWithFolioEditPermission(user, source, new CommandWithReturn<ServiceOutcome<FolioListEntry>>()
        {
            @Override
            public ServiceOutcome<FolioListEntry> execute() throws Exception
            {
                // The same error collection is reused below, so later filter and copy errors
                // accumulate into it.
                ErrorCollection errorCollection = folioValidator.validate(user, request);
                if(errorCollection.hasAnyErrors()) return ServiceOutcomeImpl.from(errorCollection, null);

                // The source's filter is fetched or cloned under the new folio's name and shared
                // PRIVATE, even when the source filter is shared more widely.
                ServiceOutcome<Long> savedFilterId = jiraService.getOrCloneFilter(user, request.name, source.getSavedFilterId(), SharedEntity.SharePermissions.PRIVATE);
                errorCollection.addErrorCollection(assertFilterIsValid(savedFilterId));
                if(errorCollection.hasAnyErrors()) return ServiceOutcomeImpl.from(errorCollection, null);
                
                final ServiceOutcome<Folio> outcome = globalConfigurationService.getDefaultFolio(user);
            	if(!outcome.isValid()) return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
            	final Folio defaultFolio = outcome.getReturnedValue();

                // request.accounting picks source or default for reserve, contingency, tolerance,
                // currency, capitalized-issue labels, user rates, Tempo and account sync, and the
                // earned field, which is null when the flag is off. request.nwds picks the
                // JIRA-sync flag. Start and end dates come from the request. Budget, rapid view,
                // schemes, rate table and the remaining flags always follow the source.
                Folio clone = folioDao.persist(user, Folio.createFieldsMap(
                        request.name,
                        request.accounting ? source.getReserve() : defaultFolio.getReserve(),
                        request.accounting ? source.getContingency() : defaultFolio.getContingency(),
                        request.accounting ? source.getTolerance() : defaultFolio.getTolerance(),
                        request.accounting ? source.getCurrencyCode() : defaultFolio.getCurrencyCode(),
                        source.getBudget(),
                        user.getUserKey(),
                        savedFilterId.get(),
                        source.getRapidViewId(),
                        request.accounting ? source.getEarnedFieldId(): null,
                        source.getProgressivelyEarnedLabels(),
                        request.accounting ? source.getCapitalizedIssuesLabels(): defaultFolio.getCapitalizedIssuesLabels(),
                        datePickerHelper.parseToDate(request.startDate), datePickerHelper.parseToDate(request.endDate),
                        null,
                        source.getDescription(),
                        (request.nwds ? source.isSynchedWithJIRA() : defaultFolio.isSynchedWithJIRA()),
                        (request.accounting ? source.isApplyingUserRates() : defaultFolio.isApplyingUserRates()),
                        (request.accounting ? source.isSynchedWithTempo() : defaultFolio.isSynchedWithTempo()),
                        source.isWithRevenue(),
                        source.isWithEarned(),
                        source.isCompletionBasedOnDays(),
                        source.allowsProgressivelyEarned(),
                        EnumUtils.nullSafeStringValue(source.getTaskProgressMethod()),
                        source.getTargetedUnits(),
                        source.getWorkloadSchemeId(),
                        source.getHolidaySchemeId(),
                        (request.accounting ? source.isSynchedWithAccounts() : defaultFolio.isSynchedWithAccounts()),
                        source.getRateTableId(),
                        source.isHidingEmptyPortfolios(),
                        source.getCustomer(),
                        source.getFiscalYear(),
                        source.getCompletionRatioMethod() != null ? source.getCompletionRatioMethod().name() : null));
                // Formats and portfolio associations are copied for every clone, whatever the
                // request says.
                for(FolioFormat folioFormat : source.getFormats()) folioFormatDao.persist(user, folioFormat.copyToFolio(clone));
                portfolioDao.copyAssociations(source, clone);
                // Status mappings travel with the accounting group.
                if(request.accounting)
                {
                    for(com.pridedor.folio.model.Status sourceStatus : source.getStatuses()) statusDao.persist(user, sourceStatus.copyToFolio(clone));
                }
                if(request.folioCustomFieldValues)
                {
                    folioCustomFieldDao.copyFolioCustomFieldValues(user, source, clone);
                }
                // The clone is given either the source's non-working dates and working days or the
                // default folio's, so it is never left without a calendar.
                if(request.nwds)
                {
                    nwdDao.updateNwds(user, clone.getId(), nwdDao.convertToDatesList(source.getId()));
                    workingDayDao.updateWorkingDays(user, clone.getId(), source.getWorkingDays());
                }
                else
                {
                    nwdDao.updateNwds(user, clone.getId(), defaultFolio.getNonWorkingDates());
                    workingDayDao.updateWorkingDays(user, clone.getId(), defaultFolio.getWorkingDays());
                }
                if(request.admins)
                {
                    for(FolioAdmin sourceAdmin : source.getAdmins())
                    {
                        folioAdminDao.persist(user, sourceAdmin.copyToFolio(clone));
                    }
                }
                if(request.comments)
                {
                    for(Comment comment : commentDao.getComments(source.getId(), LinkContextEntry.FolioType.FOLIO))
                        commentDao.addComment(comment.copyToFolio(clone));
                }
                // Copying custom fields and baselines returns id mappings. When a group is not
                // copied, its mapping is empty. Both mappings are handed to every expense and
                // position copy below.
                Map<Long, Long> customFieldsMapping = request.customFields ? customFieldDao.copyAllCustomFields(user, source, clone) : new HashMap<Long, Long>();
                Map<Long, Long> baselinesMapping = request.baselines ? baselineDao.copyBaselines(user, source, clone) : new HashMap<Long, Long>();
                // Reload so the clone carries the formats, statuses, fields and other children
                // just written before expenses are copied into it.
                clone = getFolio(clone.getId());

                // Budget expenses and positions come from all baselines when baselines were
                // copied, otherwise from drafts only. Both copies run before errors are checked,
                // so one failure does not stop the other.
                if (request.budget)
                {
                    List<Expense> budgetedExpenses = request.baselines ?
                            expenseDao.getExpensesOfAllBaselines(source, ExpenditureCollectionType.BUDGET) :
                            expenseDao.getDraftExpenses(source, ExpenditureCollectionType.BUDGET);
                    // Copies run as user.sudo(), so they are not limited by the caller's own
                    // permissions on individual expenses.
                    ServiceOutcome<List<Expense>> outcome1 = expenseService.copyExpenses(user.sudo(), source, clone,
                            budgetedExpenses, customFieldsMapping, baselinesMapping, request.attachments);
                    errorCollection.addErrorCollection(outcome1.getErrorCollection());
                    
                    List<Position> budgetedPositions = request.baselines ?
                            positionDao.getPositionsOfAllBaselines(source, ExpenditureCollectionType.BUDGET) :
                            positionDao.getPositions(source, ExpenditureCollectionType.BUDGET);
                    ServiceOutcome<List<Position>> outcome2 = expenseService.copyPositions(user.sudo(), source, clone, budgetedPositions,
                            customFieldsMapping, baselinesMapping, true, request.attachments);
                    errorCollection.addErrorCollection(outcome2.getErrorCollection());
                    
                    if (errorCollection.hasAnyErrors()) {
                    	return ServiceOutcomeImpl.from(errorCollection, null);
                    }
                }

                // Actual expenses are copied with no baseline choice, and a failure returns at
                // once.
                if (request.actual) {
                	ServiceOutcome<List<Expense>> copyExpensesOutcome = expenseService.copyExpenses(user.sudo(), source, clone,
                            expenseDao.getActualExpenses(source),
                            customFieldsMapping, baselinesMapping, request.attachments);
                	if (!copyExpensesOutcome.isValid()) {
                		return ServiceOutcomeImpl.from(copyExpensesOutcome.getErrorCollection(), null);
                	}
                }

                // Team links to external teams are copied before the team-member positions.
                if (request.team) {
                    externalTeamService.copyExternalTeamLinks(user.sudo(), source, clone);
                	ServiceOutcome<List<Position>> copyPositionsOutcome = expenseService.copyPositions(user.sudo(), source, clone,
                            positionDao.getTeamMembers(source),
                            customFieldsMapping, baselinesMapping, true, request.attachments);
                	if (!copyPositionsOutcome.isValid()) {
                		return ServiceOutcomeImpl.from(copyPositionsOutcome.getErrorCollection(), null);
                	}
                }

                // Planned and revenue data are considered only when the source tracks revenue,
                // whatever the request flags say.
                if (source.isWithRevenue())
                {
                    if (request.planned)
                    {
                        List<Expense> plannedRevenues = request.baselines ?
                                expenseDao.getExpensesOfAllBaselines(source, ExpenditureCollectionType.PLANNED) :
                                expenseDao.getDraftExpenses(source, ExpenditureCollectionType.PLANNED);
                        ServiceOutcome<List<Expense>> outcome1 = expenseService.copyExpenses(user.sudo(), source, clone,
                        		plannedRevenues, customFieldsMapping, baselinesMapping,
                                request.attachments);
                        errorCollection.addErrorCollection(outcome1.getErrorCollection());
                        
                        List<Position> plannedConsultingRevenues = request.baselines ?
                                positionDao.getPositionsOfAllBaselines(source, ExpenditureCollectionType.PLANNED) :
                                positionDao.getPositions(source, ExpenditureCollectionType.PLANNED);
                        ServiceOutcome<List<Position>> outcome2 = expenseService.copyPositions(user.sudo(), source, clone,
                                plannedConsultingRevenues, customFieldsMapping, baselinesMapping, true,
                                request.attachments);
                        errorCollection.addErrorCollection(outcome2.getErrorCollection());
                        
                        if (errorCollection.hasAnyErrors()) {
                        	return ServiceOutcomeImpl.from(errorCollection, null);
                        }
                    }
                    if (request.revenue)
                    {
                    	ServiceOutcome<List<Expense>> outcome1 = expenseService.copyExpenses(user.sudo(), source, clone,
                    			expenseDao.getRevenues(source),
                                customFieldsMapping, baselinesMapping, request.attachments);
                    	errorCollection.addErrorCollection(outcome1.getErrorCollection());
                    	
                    	ServiceOutcome<List<Position>> outcome2 = expenseService.copyPositions(user.sudo(), source, clone,
                                positionDao.getPositions(source, ExpenditureCollectionType.REVENUE),
                                customFieldsMapping, baselinesMapping, true, request.attachments);
                    	errorCollection.addErrorCollection(outcome2.getErrorCollection());
                    	
                    	if (errorCollection.hasAnyErrors()) {
                    		return ServiceOutcomeImpl.from(errorCollection, null);
                    	}
                    }
                }

                // Closed state is applied last, after all data has been copied into the clone.
                if(source.isClosed())
                {
                    clone.setClosedDate(source.getClosedDate());
                    folioDao.update(user, clone);
                }
                // The entry is built from a fresh load by id, so it reflects every write made
                // during the copy.
                return ServiceOutcomeImpl.ok(folioFactory.buildFolioListEntry(user,
                		getFolio(clone.getId()), defaultFolio.getFolioCustomFields()));
            }
        });
    }

    /**
     * Builds the filter panel: the folio's filterable custom fields, each with the values already
     * in use, under the folio browse-permission helper.
     */
    @Override public ServiceOutcome<CustomFieldFiltersEntry> getCustomFieldsForFiltering(final FolioUser user,
            final Folio folio, final List<ExpenditureCollectionType> expenditureCollectionTypes, final List<CustomFieldType> customFieldTypes)
    {
        return doWithUserWithFolioBrowsePermission(user, folio, new CommandWithReturn<ServiceOutcome<CustomFieldFiltersEntry>>()
        {
            @Override
            public ServiceOutcome<CustomFieldFiltersEntry> execute() throws Exception
            {
                final List<CustomField> customFields = getCustomFieldsForFiltering(folio, expenditureCollectionTypes, customFieldTypes);
                final List<CustomFieldEntry> customFieldEntries = Lists.newArrayList(Iterables.transform(customFields, new Function<CustomField, CustomFieldEntry>()
                {
                    @Override
                    public CustomFieldEntry apply(CustomField customField)
                    {
                        return CustomFieldEntry.entryFrom(customField);
                    }
                }));

                final CustomFieldFiltersEntry customFieldFiltersEntry = new CustomFieldFiltersEntry();
                for(CustomFieldEntry customFieldEntry : customFieldEntries)
                {
                    // Options are the values already stored for that field in this folio, looked
                    // up by the field's id, type and style.
                    final List<OptionEntry> options = customFieldFactory.getCustomFieldExistingValues(user, folio, customFieldEntry.id, customFieldEntry.type, customFieldEntry.style);
                    customFieldFiltersEntry.addCustomField(customFieldEntry, options);
                }

                return ServiceOutcomeImpl.ok(customFieldFiltersEntry);
            }
        });
    }

    /**
     * Returns the folio's custom fields usable as front-end filters, optionally narrowed to the
     * selected types.
     */
    private List<CustomField> getCustomFieldsForFiltering(final Folio folio, final List<ExpenditureCollectionType> expenditureCollectionTypes, final List<CustomFieldType> customFieldTypes)
    {
        List<CustomField> customFields = customFieldDao.getCustomFields(folio.getId());
        // Filter out not 'front-end filterable' custom fields
        customFields = Lists.newArrayList(Iterables.filter(customFields, new Predicate<CustomField>()
        {
            @Override
            public boolean apply(CustomField customField)
            {
                // Fields with DATE, AMOUNT or NUMBER style are always dropped.
                return !Lists.newArrayList(CustomFieldStyle.DATE, CustomFieldStyle.AMOUNT, CustomFieldStyle.NUMBER).contains(customField.getFieldStyle());
            }
        }));
        final List<CustomFieldType> selectedCustomFieldTypes = getCustomFieldTypesForFiltering(expenditureCollectionTypes, customFieldTypes);
        // An empty selection means no type filter, not "match nothing". With types [A] selected,
        // only A fields remain. With none selected, every non-excluded field is kept.
        if (!CollectionUtils.isEmpty(selectedCustomFieldTypes)) {
            // Filter out the wrong types
            customFields = Lists.newArrayList(Iterables.filter(customFields, new Predicate<CustomField>()
            {
                @Override
                public boolean apply(CustomField customField)
                {
                    return selectedCustomFieldTypes.contains(customField.getType());
                }
            }));
        }
        return customFields;
    }

    /**
     * Unions the custom field types implied by the expenditure collection types with the
     * explicitly requested types. Either list may be null or empty, and duplicates do no harm
     * because the result is only used with contains.
     */
    private List<CustomFieldType> getCustomFieldTypesForFiltering(final List<ExpenditureCollectionType> expenditureCollectionTypes,
                                                                  final List<CustomFieldType> customFieldTypes)
    {
        final List<CustomFieldType> selectedCustomFieldTypes = Lists.newArrayList();
        if (!CollectionUtils.isEmpty(expenditureCollectionTypes)) {
            selectedCustomFieldTypes.addAll(CustomFieldType.customFieldTypesFor(expenditureCollectionTypes));
        }
        if (!CollectionUtils.isEmpty(customFieldTypes)) {
            selectedCustomFieldTypes.addAll(customFieldTypes);
        }
        return selectedCustomFieldTypes;
    }

    /**
     * Loads and fully initializes a folio. A null id or an unknown folio gives null, and no
     * permission check is made.
     */
    private Folio getFolio(final Long folioId)
    {
        Folio folio = null;
        if(folioId != null)
        {
            folio = folioDao.load(folioId);
            if(folio != null)
            {
                initializeAll(folio);
            }
        }
        return folio;
    }

    /**
     * Shared body of create and createPublic. It fills request gaps from the default folio,
     * validates the request, creates the saved filter, persists the folio, and then attaches
     * custom fields, portfolios, the export format and teams.
     */
    private ServiceOutcome<FolioListEntry> createFolio(final FolioUser user, final FolioRequestEntry requestEntry, SharedEntity.SharePermissions shares)
    {
        final ServiceOutcome<Folio> outcome = globalConfigurationService.getDefaultFolio(user);
        if(!outcome.isValid()) return ServiceOutcomeImpl.from(outcome.getErrorCollection(), null);
        final Folio defaultFolio = outcome.getReturnedValue();

        // Each setting the request leaves null takes the default folio's value. The request entry
        // object itself is modified.
        requestEntry.withEarned = (requestEntry.withEarned != null) ? requestEntry.withEarned : defaultFolio.isWithEarned();
        requestEntry.reserve = (requestEntry.reserve != null) ? requestEntry.reserve : defaultFolio.getReserve();
        requestEntry.contingency = (requestEntry.contingency != null) ? requestEntry.contingency : defaultFolio.getContingency();
        requestEntry.tolerance = (requestEntry.tolerance != null) ? requestEntry.tolerance : defaultFolio.getTolerance();
        requestEntry.currencyCode = (requestEntry.currencyCode != null) ? requestEntry.currencyCode : defaultFolio.getCurrencyCode();
        requestEntry.capitalizedIssuesLabels = (requestEntry.capitalizedIssuesLabels != null) ? requestEntry.capitalizedIssuesLabels : defaultFolio.getCapitalizedIssuesLabels();
        requestEntry.isApplyingUserRates = (requestEntry.isApplyingUserRates != null) ? requestEntry.isApplyingUserRates : defaultFolio.isApplyingUserRates();
        requestEntry.isSynchedWithTempo = (requestEntry.isSynchedWithTempo != null) ? requestEntry.isSynchedWithTempo : defaultFolio.isSynchedWithTempo();
        requestEntry.isSynchedWithAccounts = (requestEntry.isSynchedWithAccounts != null) ? requestEntry.isSynchedWithAccounts : defaultFolio.isSynchedWithAccounts();
        requestEntry.isSynchedWithJIRA = (requestEntry.isSynchedWithJIRA != null) ? requestEntry.isSynchedWithJIRA : defaultFolio.isSynchedWithJIRA();

        // Validation runs after defaults are applied, so the validator always sees a complete
        // request.
        final ErrorCollection errorCollection = folioValidator.validate(user, requestEntry);
        if(errorCollection.hasAnyErrors()) return ServiceOutcomeImpl.from(errorCollection, null);

        ServiceOutcome<Long> savedFilterId = getOrCreateSavedFilter(user, requestEntry, shares);
        if(!savedFilterId.isValid())
        {
            // Any failure creating the filter is reported as a single filterId validation error.
            // The errors from the filter outcome are not carried over.
            errorCollection.addError("filterId", user.getI18n().getText("kt.folio.error.filter.invalid"), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errorCollection, null);
        }
        requestEntry.savedFilterId = savedFilterId.get();

        final Folio folio = folioDao.persist(user, folioFactory.createMap(requestEntry, user));
        // Only working days are taken from the default folio here. Non-working dates are not set
        // in this method.
        workingDayDao.updateWorkingDays(user, folio.getId(), defaultFolio.getWorkingDays());
        
        // Save custom fields
        saveCustomFieldValues(user, folio, requestEntry.customFieldValues);
        
        // Add folio to portfolios
        if(requestEntry.portfolios != null)
        {
            for(PortfolioEntry portfolioEntry : requestEntry.portfolios)
            {
                // Portfolio ids that do not load are skipped silently.
                final Portfolio portfolio = portfolioDao.load(portfolioEntry.id);
                if(portfolio != null)
                    portfolioDao.associateFolioToPortfolio(folio, portfolio);
            }
        }

        // The new folio gets an EXPORT format built from the default folio's date format and
        // grouping and decimal separators.
        folioFormatDao.persist(user, FolioFormat.createFieldsMap(FormatType.EXPORT, defaultFolio.getExportDateFormat(),
                defaultFolio.getExportGroupingSeparator(), defaultFolio.getExportDecimalSeparator(), folio.getId()));
        // The folio is initialized before the event and the history entry, so both see its
        // portfolios and dependencies.
        initializeAll(folio);
        eventPublisher.publish(new FolioCreatedEvent(FolioDtoBuilder.from(folio)));
        folioHistoryService.storeFolio(user, folio.getId());
        
        if (requestEntry.teamIds != null && !requestEntry.teamIds.isEmpty()) {
        	for (String teamId: requestEntry.teamIds) {
        		ExternalTeamEntry externalTeamEntry = new ExternalTeamEntry();
        		// Each team id arrives as a string. Integer.valueOf throws NumberFormatException
        		// for a non-numeric id, after the folio has already been persisted.
        		externalTeamEntry.teamId = Integer.valueOf(teamId);
        		externalTeamEntry.folioId = folio.getId();
        		// New team links start at a commitment of 100.
        		externalTeamEntry.commitment = BigDecimal.valueOf(100L);
        		// Goes through the public linkTeam, so it passes the folio edit-permission check.
        		// Its outcome is not inspected, and a failed link does not stop the loop.
        		linkTeam(user, folio, externalTeamEntry);
        	}
        	// Teams are synchronized and planned positions created once, after every link has been
        	// attempted.
        	teamService.synchronizeTeams(user, folio);
        	teamService.createPlannedPositionsFromTeamCapacities(user, folio);
        }
        
        return ServiceOutcomeImpl.ok(folioFactory.buildFolioListEntry(user, folio, defaultFolio.getFolioCustomFields()));
    }

    /**
     * Stores the non-blank custom field values from the request for the folio. Null or empty input
     * writes nothing.
     */
    private void saveCustomFieldValues(FolioUser user, Folio folio, List<CustomFieldEntry> customFields)
    {
        if (customFields == null || customFields.isEmpty()) {
            return;
        }

        Map<Long, String> folioCustomFieldValues = Maps.newHashMap();
        for(CustomFieldEntry customField : customFields) {
            // Entries with no value, or a blank value string, are left out. A duplicate field id
            // keeps the later entry's converted value.
            if (customField.value != null && !StringUtils.isBlank(customField.value.value)) {
                folioCustomFieldValues.put(customField.id, customFieldFactory.convertCustomFieldValue(user, customField));
            }
        }

        // The DAO is still called when every entry was skipped, with an empty map.
        folioCustomFieldDao.updateFolioCustomFieldValues(user, folio, folioCustomFieldValues);
    }

    /**
     * Evicts the folio's cached positions when its saved filter's query changed since the previous
     * check on this instance.
     */
    private void checkCacheIntegrityFor(final Folio folio)
    {
        Integer currentHashCode = getFilterQueryHashCode(folio);
        Integer storedHashCode;
        // put returns the previous hash while storing the new one, so reading and updating happen
        // in one locked step.
        synchronized (filterCheck)
        {
            storedHashCode = filterCheck.put(folio.getId(), currentHashCode);
        }
        // For example, on the first check the folio stores hash 123 and nothing is evicted. If the
        // JQL later hashes to 456, put returns 123, which differs, so eviction happens. A stored
        // hash followed by a null (filter gone) also evicts, but null followed by a hash does not.
        if (storedHashCode != null && !storedHashCode.equals(currentHashCode))
        {
            // Removes all of the folio's raw positions from cachedPosition.
            cachedPosition.remove(positionDao.getAllRawPositions(folio));
        }
    }

    /**
     * Returns the hash of the saved filter's query, or null when the filter or its query is
     * missing.
     */
    private Integer getFilterQueryHashCode(final Folio folio)
    {
        IssueFilter filter = jiraService.getSavedFilter(folio.getSavedFilterId());
        return filter == null || filter.getQuery() == null ? null : filter.getQuery().hashCode();
    }

    /**
     * Returns the outcome's own errors when it is invalid, otherwise an empty collection, so the
     * result can always be merged with addErrorCollection.
     */
    private ErrorCollection assertFilterIsValid(final ServiceOutcome<?> savedFilter)
    {
        if(!savedFilter.isValid()) return savedFilter.getErrorCollection();
        return new SimpleErrorCollection();
    }

    /**
     * Chooses how to obtain the new folio's filter, first match wins: JQL, then project ids, then
     * project keys, then a rapid view, then the request's saved filter id.
     */
    private ServiceOutcome<Long> getOrCreateSavedFilter(final FolioUser user, final FolioRequestEntry requestEntry, SharedEntity.SharePermissions share)
    {
        if(requestEntry.jqlFilter != null)
        {
            return jiraService.createFilterFromJql(user, requestEntry.name, requestEntry.jqlFilter, share);
        }
        else if(requestEntry.projectIds != null)
        {
            return jiraService.createFilterForProjectIds(user, requestEntry.name, requestEntry.projectIds, share);
        }
        else if(requestEntry.projectKeys != null)
        {
            return jiraService.createFilterForProjectKeys(user, requestEntry.name, requestEntry.projectKeys, share);
        }
        else if(requestEntry.rapidViewId != null)
        {
            // With a rapid view set, the request's saved filter id is always cloned, never reused.
            return jiraService.cloneFilter(user, requestEntry.name, requestEntry.savedFilterId, share);
        }
        return jiraService.getOrCloneFilter(user, requestEntry.name, requestEntry.savedFilterId, share);
    }

    /**
     * Builds the working schedule for a member when the user key names a known Tempo user.
     * Otherwise it builds one from the given scheme ids alone.
     */
    private WorkingSchedule getWorkingSchedule(final Folio folio, final String userKey, final Integer workloadSchemeId, final Integer holidaySchemeId)
    {
        // A null key, the literal "unassigned", or a key with no Tempo user falls through to the
        // scheme-only schedule.
        if(userKey != null && !userKey.equals("unassigned"))
        {
            final TempoUser user = jiraService.getTempoUser(userKey);
            if(user != null)
            {
                // A throwaway Position with id -1L carries the schemes and the member into the
                // factory. This code never persists it.
                final Position tempPosition = new Position(-1L);
                tempPosition.setWorkloadSchemeId(workloadSchemeId);
                tempPosition.setHolidaySchemeId(holidaySchemeId);
                tempPosition.setActual(true);
                tempPosition.setMember(userKey);
                return workingScheduleFactory.createWorkSchedule(folio, tempPosition);
            }
        }
        return workingScheduleFactory.createWorkSchedule(folio, workloadSchemeId, holidaySchemeId);
    }

    /**
     * Completes a loaded folio: its portfolios, its DAO-managed dependencies, the filter cache
     * check, and the ISO date flag.
     */
    private void initializeAll(final Folio folio)
    {
    	folio.setPortfolios(portfolioDao.findByFolio(folio));
        folioDao.initializeDependencies(folio);
        // The cache check reads the folio's saved filter id, so every path that loads through
        // initializeAll also detects filter changes.
        checkCacheIntegrityFor(folio);
        folio.setUsingIso8061(jiraService.useISO8061());
    }
}
