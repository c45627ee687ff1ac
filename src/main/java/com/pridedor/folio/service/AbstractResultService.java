/*
 * Provides a base for services that check a user's rights on folios, portfolios, rates and global
 * settings, and then run a command only if those checks pass. Each assert method builds a fresh
 * error collection, and an empty collection means the action is allowed. Each doWithUser… wrapper
 * pairs one of these asserts with a command and hands both to
 * doWithUserWithFolioCheckedPermission. That method checks the license, then runs the check, then
 * the command, and turns any failure into a failed ServiceOutcome. Helpers for evicting cached
 * folio and position data share the injected services.
 */
package com.pridedor.folio.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.core.license.api.LicenseService;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expenditures;
import com.pridedor.folio.model.expense.OTRuleDao;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioPermissionService;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.expense.CachedPosition;
import com.pridedor.folio.service.folio.FolioNotifier;
import com.pridedor.folio.service.team.TempoTeamRoleService;
import com.pridedor.folio.service.user.UserFactory;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.util.ThreadUtils;
import com.pridedor.folio.web.rest.folio.ExpenditureEntry;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import org.springframework.beans.factory.annotation.Autowired;

public class AbstractResultService extends AbstractLoggable {

	@Autowired protected JIRAService jiraService;
	@Autowired protected I18nFactoryService i18nFactoryService;
	@Autowired protected FolioPermissionService folioPermissionService;
	@Autowired protected DateFormattingService datePickerHelper;
	@Autowired protected CachedPosition cachedPosition;
	@Autowired protected PositionDao positionDao;
	@Autowired protected OTRuleDao otRuleDao;
	@Autowired protected UserFactory userFactory;
	@Autowired protected TempoTeamRoleService tempoTeamRoleService;
	@Autowired protected UserAuthenticationContext authContext;
	@Autowired protected LicenseService licenseService;

	@Autowired protected FolioDao folioDao;

	@Autowired private FolioNotifier folioNotifier;

	protected void resetCaches(FolioUser user, Folio folio) {
		folioNotifier.resetFolio(user, folio);
	}

	/**
	 * Evicts the edited position and every position that positionDao reports as consulting for the
	 * same member in this folio, so no cached copy tied to that member survives the change.
	 */
	protected void resetPositionCaches(Folio folio, Position position) {
		cachedPosition.remove(position.getId());
		for (Position pos : positionDao.getConsultingForMember(folio.getId(), position.getMember()))
			cachedPosition.remove(pos.getId());
	}

	/**
	 * Reports a missing user and a refused edit alike as a single FORBIDDEN error, never
	 * NOT_FOUND. Text comes from the user's own i18n, or from the default i18nFactoryService one
	 * when there is no user to ask.
	 */
	protected ErrorCollection assertCanEditPortfolio(FolioUser user, Portfolio portfolio) {
		ErrorCollection errors = new SimpleErrorCollection();
		if (user == null || !user.canEdit(portfolio)) {
			String errorMessage = user != null
				? user.getI18n().getText("kt.folio.create.error.not_permitted")
				: i18nFactoryService.getI18n().getText("kt.folio.create.error.not_permitted");
			errors.addErrorMessage(errorMessage, ErrorCollection.Reason.FORBIDDEN);
		}
		return errors;
	}

	/**
	 * Same shape as assertCanEditPortfolio, but checks general access to the folio feature rather
	 * than a specific portfolio.
	 */
	protected ErrorCollection assertUserCanAccessFolio(FolioUser user) {
		ErrorCollection errors = new SimpleErrorCollection();
		if (user == null || !user.canAccessFolio()) {
			String errorMessage = user != null
					? user.getI18n().getText("kt.folio.create.error.not_permitted")
					: i18nFactoryService.getI18n().getText("kt.folio.create.error.not_permitted");
			errors.addErrorMessage(errorMessage, ErrorCollection.Reason.FORBIDDEN);
		}
		return errors;
	}

	/**
	 * The two checks are independent: a missing folio or user adds NOT_FOUND, and with a user
	 * present canView is still called even when folio is null, so the result can hold errors with
	 * different reasons.
	 */
	protected ErrorCollection assertUserCanSeeFolio(FolioUser user, IFolio folio) {
		ErrorCollection errors = new SimpleErrorCollection();
		if (folio == null || user == null) {
			String errorMessage = user != null
					? user.getI18n().getText("kt.folio.error.none")
					: i18nFactoryService.getI18n().getText("kt.folio.error.none");
			errors.addErrorMessage(errorMessage, ErrorCollection.Reason.NOT_FOUND);
		}
		if (user != null && !user.canView(folio))
			errors.addErrorMessage(user.getI18n().getText("kt.folio.create.error.not_permitted"), ErrorCollection.Reason.FORBIDDEN);
		return errors;
	}

	protected ErrorCollection assertUserCanEditFolio(FolioUser user, Folio folio) {
		ErrorCollection errors = new SimpleErrorCollection();
		if (folio == null || user == null) {
			String errorMessage = user != null
					? user.getI18n().getText("kt.folio.error.none")
					: i18nFactoryService.getI18n().getText("kt.folio.error.none");
			errors.addErrorMessage(errorMessage, ErrorCollection.Reason.NOT_FOUND);
		}
		if (user != null && !user.canEdit(folio))
			errors.addErrorMessage(user.getI18n().getText("kt.folio.create.error.not_permitted"), ErrorCollection.Reason.FORBIDDEN);
		return errors;
	}

    /**
     * A null user gets NOT_FOUND in default-locale text, and a non-super-admin gets FORBIDDEN; the
     * conditions exclude each other, so there is at most one error.
     */
    protected ErrorCollection assertUserIsSuperAdmin(FolioUser user) {
        ErrorCollection errors = new SimpleErrorCollection();
        if (user == null) {
        	errors.addErrorMessage(i18nFactoryService.getI18n().getText("kt.folio.error.none"), ErrorCollection.Reason.NOT_FOUND);
        }
        
        if (user != null && !user.isFolioSuperAdmin())
        	errors.addErrorMessage(user.getI18n().getText("kt.folio.create.error.not_permitted"), ErrorCollection.Reason.FORBIDDEN);

        return errors;
    }

	/**
	 * Unlike assertCanEditPortfolio, a missing portfolio here gives NOT_FOUND, and
	 * isOpenForEditionBy is consulted only when both arguments are present, so at most one error
	 * is added.
	 */
	protected ErrorCollection assertUserCanEditPortfolio(FolioUser user, Portfolio portfolio) {
		ErrorCollection errors = new SimpleErrorCollection();
		if (portfolio == null || user == null) {
			String errorMessage = user != null
					? user.getI18n().getText("kt.folio.portfolio.error.none")
					: i18nFactoryService.getI18n().getText("kt.folio.portfolio.error.none");
			errors.addErrorMessage(errorMessage, ErrorCollection.Reason.NOT_FOUND);
		}
		if (user != null && portfolio != null && !portfolio.isOpenForEditionBy(user))
			errors.addErrorMessage(user.getI18n().getText("kt.folio.create.error.not_permitted"), ErrorCollection.Reason.FORBIDDEN);
		return errors;
	}

	/**
	 * The if/else keeps the result to at most one error: NOT_FOUND for no user, FORBIDDEN when the
	 * user cannot manage rates.
	 */
	protected ErrorCollection assertUserCanManageRates(FolioUser user) {
		ErrorCollection errors = new SimpleErrorCollection();

		if(user == null)
			errors.addErrorMessage(i18nFactoryService.getI18n().getText("kt.folio.error.none"), ErrorCollection.Reason.NOT_FOUND);
		else if(!user.canManageRates())
			errors.addErrorMessage(user.getI18n().getText("kt.folio.create.error.not_permitted"), ErrorCollection.Reason.FORBIDDEN);

		return errors;
	}

	/**
	 * Updating needs edit rights plus an open folio, so a closed folio adds FORBIDDEN on top of
	 * whatever the edit check reported.
	 */
	protected ErrorCollection assertUserCanUpdateFolio(FolioUser user, Folio folio) {
		ErrorCollection errors = new SimpleErrorCollection();
		errors.addErrorCollection(assertUserCanEditFolio(user, folio));
		// A null folio has already been recorded as NOT_FOUND by assertUserCanEditFolio.
		if (folio != null && folio.isClosed()) {
			errors.addErrorMessage(user.getI18n().getText("kt.folio.create.error.not_permitted"), ErrorCollection.Reason.FORBIDDEN);
		}
		return errors;
	}

	/**
	 * Extends the update check by also refusing folios that have a rapid view id, using a message
	 * key of its own, so callers can tell this refusal apart from a plain permission denial.
	 */
	protected ErrorCollection assertUserCanEditSynchedFolio(FolioUser user, Folio folio) {
		ErrorCollection errors = assertUserCanUpdateFolio(user, folio);
		if (folio != null && folio.getRapidViewId() != null) {
			errors.addErrorMessage(user.getI18n().getText("kt.folio.create.error.not_permitted.synched"), ErrorCollection.Reason.FORBIDDEN);
		}
		return errors;
	}

	/**
	 * With actual set, returns the folio's evaluation period; otherwise it returns
	 * folio.getPeriod().
	 */
	protected Period getEvaluationPeriod(Folio folio, boolean actual) {
		return actual ? folio.getEvaluationPeriod() : folio.getPeriod();
	}

	/**
	 * The collection type is chosen from the entry's actual and revenue flags, so an actual
	 * revenue entry and a non-actual cost entry map to different types.
	 */
	protected Expenditures getExpenditureCollection(ExpenditureEntry e) {
		return new Expenditures(ExpenditureCollectionType.getType(e.actual, e.revenue));
	}

    protected Expenditures getExpenditureCollection(Expenditure e) {
        return new Expenditures(ExpenditureCollectionType.getType(e.isActual(), e.isRevenue()));
    }

	protected TempoTeamRoles getTeamRoles(final FolioUser user) {
		return tempoTeamRoleService.getTempoTeamRoles(user);
	}

	/**
	 * Each wrapper captures its arguments in an anonymous command, so the permission check runs
	 * only inside doWithUserWithFolioCheckedPermission, after the license check and inside its
	 * exception handling.
	 */
	protected <T> ServiceOutcome<T> doWithUserWithFolioBrowsePermission(final FolioUser user, final IFolio folio, final CommandWithReturn<ServiceOutcome<T>> command) {
		return doWithUserWithFolioCheckedPermission(command, new CommandWithReturn<ErrorCollection>() {
			@Override
			public ErrorCollection execute() throws Exception {
				return assertUserCanSeeFolio(user, folio);
			}
		});
	}

	protected <T> ServiceOutcome<T> doWithUserWithFolioEditPermission(final FolioUser user, final Folio folio, final CommandWithReturn<ServiceOutcome<T>> command) {
		return doWithUserWithFolioCheckedPermission(command, new CommandWithReturn<ErrorCollection>() {
			@Override
			public ErrorCollection execute() throws Exception {
				return assertUserCanEditFolio(user, folio);
			}
		});
	}


	protected <T> ServiceOutcome<T> doWithUserWithGlobalSettingsEditPermission(final FolioUser user, final CommandWithReturn<ServiceOutcome<T>> command) {
		return doWithUserWithFolioCheckedPermission(command, new CommandWithReturn<ErrorCollection>() {
			@Override
			public ErrorCollection execute() throws Exception {
				return assertUserIsSuperAdmin(user);
			}
		});
	}

	protected <T> ServiceOutcome<T> doWithUserWithManageRatesPermission(final FolioUser user, final CommandWithReturn<ServiceOutcome<T>> command) {
		return doWithUserWithFolioCheckedPermission(command, new CommandWithReturn<ErrorCollection>() {
			@Override
			public ErrorCollection execute() throws Exception {
				return assertUserCanManageRates(user);
			}
		});
	}

	protected <T> ServiceOutcome<T> doWithUserWithAccessFolioPermission(final FolioUser user, final CommandWithReturn<ServiceOutcome<T>> command) {
		return doWithUserWithFolioCheckedPermission(command, new CommandWithReturn<ErrorCollection>() {
			@Override
			public ErrorCollection execute() throws Exception {
				return assertUserCanAccessFolio(user);
			}
		});
	}

	protected <T> ServiceOutcome<T> doWithUserWithSynchedFolioEditPermission(final FolioUser user, final Folio folio, final CommandWithReturn<ServiceOutcome<T>> command) {
		return doWithUserWithFolioCheckedPermission(command, new CommandWithReturn<ErrorCollection>() {
			@Override
			public ErrorCollection execute() throws Exception {
				return assertUserCanEditSynchedFolio(user, folio);
			}
		});
	}

	protected <T> ServiceOutcome<T> doWithUserWithFolioUpdatePermission(final FolioUser user, final Folio folio, final CommandWithReturn<ServiceOutcome<T>> command) {
		return doWithUserWithFolioCheckedPermission(command, new CommandWithReturn<ErrorCollection>() {
			@Override
			public ErrorCollection execute() throws Exception {
				return assertUserCanUpdateFolio(user, folio);
			}
		});
	}

	/**
	 * A Folio gets the full update check, including the closed-folio rule; any other IFolio is
	 * cast to Portfolio and gets the portfolio edit check.
	 */
	protected <T> ServiceOutcome<T> doWithUserWithUpdatePermission(final FolioUser user, final IFolio folio, final CommandWithReturn<ServiceOutcome<T>> command) {
		return doWithUserWithFolioCheckedPermission(command, new CommandWithReturn<ErrorCollection>() {
			@Override
			public ErrorCollection execute() throws Exception {
				if (folio instanceof Folio)
					return assertUserCanUpdateFolio(user, (Folio)folio);
				return assertCanEditPortfolio(user, (Portfolio)folio);
			}
		});
	}

	protected <T> ServiceOutcome<T> doWithUserWithPortfolioEditPermission(final FolioUser user, final Portfolio portfolio, final CommandWithReturn<ServiceOutcome<T>> command) {
		return doWithUserWithFolioCheckedPermission(command, new CommandWithReturn<ErrorCollection>() {
			@Override
			public ErrorCollection execute() throws Exception {
				return assertCanEditPortfolio(user, portfolio);
			}
		});
	}

	/**
	 * The order is fixed: license first, then the permission check, then the command. The command
	 * never runs unless the check returns an empty collection, and each stage's time in
	 * milliseconds is logged at info level.
	 */
	protected <T> ServiceOutcome<T> doWithUserWithFolioCheckedPermission(CommandWithReturn<ServiceOutcome<T>> command, CommandWithReturn<ErrorCollection> permissionsCheck) {
		ErrorCollection errors = new SimpleErrorCollection();

		// When unlicensed, the outcome carries a message with no reason, and neither the check nor
		// the command is run.
		if (!licenseService.isFolioLicensed()) {
			errors.addErrorMessage(i18nFactoryService.getI18n().getText("tempo-planning-api.folio.not.licensed"));
			return ServiceOutcomeImpl.from(errors);
		}

		try
		{
			long time = System.currentTimeMillis();
			// The check's own collection replaces the empty one, so check errors are returned
			// as-is, and a later uncaught exception adds its SERVER_ERROR to this same collection.
			errors = permissionsCheck.execute();
			logInfo("Permissions checked in " + (System.currentTimeMillis() - time) + " ms");
		}
		catch (Exception e)
		{
			return handleUncaughtException(errors, e);
		}

		if (errors.hasAnyErrors())
		{
			// A failed check yields an outcome with a null value plus the check's errors.
			return ServiceOutcomeImpl.from(errors, null);
		}

		try
		{
			long time = System.currentTimeMillis();
			ServiceOutcome<T> result = command.execute();
			logInfo("Command executed in " + (System.currentTimeMillis() - time) + " ms");

			// Logs the calling stack at debug level, passing 0 to getCurrentStackTrace when trace
			// is enabled and 10 otherwise.
			if (logger.isDebugEnabled())
				logDebug("Command execution trace:\n" + ThreadUtils.getCurrentStackTrace(logger.isTraceEnabled() ? 0
						: 10));

			return result;
		}
		catch (ServiceException s)
		{
			// This catch must stay above the generic one, because ServiceException is a
			// RuntimeException; its own error collection becomes the outcome, keeping whatever
			// reasons the command set.
			return handleServiceException(s);
		}
		catch (Exception e)
		{
			return handleUncaughtException(errors, e);
		}

	}

	/**
	 * Adds the exception's message with SERVER_ERROR, then logs and wraps it like any other
	 * failure.
	 */
	private <T> ServiceOutcome<T> handleUncaughtException(ErrorCollection errors, Exception e) {
		errors.addErrorMessage(e.getMessage(), ErrorCollection.Reason.SERVER_ERROR);
		return handleException(errors, e);
	}

	private <T> ServiceOutcome<T> handleServiceException(ServiceException s) {
		return handleException(s.getErrorCollection(), s);
	}

	/**
	 * Logs the exception and returns a failed outcome built from the given errors.
	 */
	private <T> ServiceOutcome<T> handleException(ErrorCollection errors, Exception e) {
		logException(e);
		return ServiceOutcomeImpl.from(errors);
	}

}
