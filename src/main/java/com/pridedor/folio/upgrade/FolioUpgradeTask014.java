/*
 * Turns on user-rate application for the default folio, creating that folio first if none is
 * stored. getDefaultFolio either loads the stored default folio and repairs a workload scheme
 * reference that no longer resolves, or builds a new one. A new default folio takes the default
 * workload and holiday schemes, the default locale's currency and fixed rounding and planning
 * settings, and its export format and working days are persisted with it. performUpgrade then sets
 * the flag and saves as the system user, and its finally block clears the position cache and
 * cached default folio.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.atlassian.jira.config.properties.ApplicationProperties;
import com.pridedor.core.holiday.api.HolidayScheme;
import com.pridedor.core.holiday.api.HolidayService;
import com.pridedor.core.workload.api.WorkloadScheme;
import com.pridedor.core.workload.api.WorkloadService;
import com.pridedor.folio.model.CompletionRatioMethod;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.FolioFormat;
import com.pridedor.folio.model.FolioFormatDao;
import com.pridedor.folio.model.FormatType;
import com.pridedor.folio.model.WorkingDayDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.service.expense.CachedPosition;
import com.pridedor.folio.util.CurrencyUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.format.NumberFormat;

import java.util.Locale;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask014 extends AbstractFolioUpgradeTask {

	@Autowired
	private FolioDao folioDao;

	@Autowired
	private TimeTrackingConfiguration timeTrackingConfiguration;

	@Autowired
	private WorkloadService workloadService;

    @Autowired
    private HolidayService holidayService;

	@Autowired
	private ApplicationProperties applicationProperties;

	@Autowired
	private CachedPosition positionCache;

	@Autowired
	private FolioFormatDao folioFormatDao;

	@Autowired
	private WorkingDayDao workingDayDao;

	@Autowired
	private I18nFactoryService i18nFactoryService;

	@Override
	protected void performUpgrade() throws Exception {

		try
		{
			FolioUser sysUser = FolioUser.systemUser(i18nFactoryService.getI18n());
			Folio defaultFolio = getDefaultFolio(sysUser);
			defaultFolio.setApplyingUserRates(true);
			folioDao.update(sysUser, defaultFolio);
		}
		finally
		{
			positionCache.clear();
			folioDao.resetCachedDefaultFolio();
		}
	}

	public Folio getDefaultFolio(FolioUser user) {
		Folio defaultFolio = folioDao.loadDefaultFolio();

		if (defaultFolio == null) {
			WorkloadScheme workloadScheme = workloadService.getDefaultScheme();
			// The holiday scheme is optional: when the outcome is not valid the folio is created
			// with a null holiday scheme id, while the workload scheme's id is read directly.
			ServiceOutcome<HolidayScheme> holidayScheme = holidayService.getDefaultScheme();
			Integer holidaySchemeId = null;
			if (holidayScheme.isValid()) {
                holidaySchemeId = holidayScheme.getReturnedValue().getId();
			}
			// The application's default locale is what CurrencyUtils is given to pick the new
			// folio's currency code.
			Locale locale = applicationProperties.getDefaultLocale();

			Map<String, Object> fields = Folio.createFieldsMap(
			        "DEFAULT",  // name
					0.0, 				// roundingAllocatedHours
					0.0, 				// roundingBudget,
					10.0, 				// roundingCommittedHours
					CurrencyUtils.getDefaultCurrencyCode(locale), // currencyCode
					null, 				// supportedCurrenciesCodes
					"folio", 			// user suffix
					-1L, 				// roundingDecimalPlaces,
					null, 				// portfolioSettingsId,
					null, 				// exchangeRateBl,
					null, 				// exchangeRateBva,
					null, 				// exchangeRateEva,
					TimeUtils.today(),  // startDate,
					TimeUtils.today(),  // endDate,
					null, 				// reportTitle,
                    "Default configuration", // reportComment,
					true, 				// baselining,
					true, 				// planningTime,
					false, 				// planningCost,
					false, 				// planningEva,
					true, 				// baseliningRevenue,
					false, 				// defaultFoliosGroups,
					false, 				// prerequisiteTasks,
					null, 				// controlAccountId,
					null,				// accountFilters,
					workloadScheme.getId(), // workloadSchemeId,
					holidaySchemeId, // holidaySchemeId,
					false, 				// ignoreRemainingOnNonWorkingDays,
                    null, 				// timeJiraIntegrationPauseDate,
                    false, 				// baselineCostReadOnly,
					null, 				// standardRateElementIds,
					null, 				// laborRateId,
                  CompletionRatioMethod.BASED_ON_EFFORT_ESTIMATE.name() // completionRatioMethod
            );
			// Added on top of the positional fields map to mark this folio as the default
			// configuration.
			fields.put("DEFAULT_CONFIG", Boolean.TRUE);

			FolioUser systemUser = FolioUser.systemUser(user.getI18n());
			// Persisting first gives the folio the id that the format and working-day rows below
			// are tied to.
			defaultFolio = folioDao.persist(systemUser, fields);

			// Default Folio Format
			folioFormatDao.persist(systemUser, FolioFormat.createFieldsMap(
					FormatType.EXPORT,
					"yyyy/MM/dd",  // Format dateFormat,
					NumberFormat.getSystemGrouping(), 		// Format numberFormat,
					NumberFormat.getSystemDecimal(),
					defaultFolio.getId()
			));

			// Default Folio Working Days
			workingDayDao.updateWorkingDays(systemUser, defaultFolio.getId(), Folio
					.defaultWorkingDays(timeTrackingConfiguration
							.getDaysPerWeek(), timeTrackingConfiguration
							.getHoursPerDay()));
			// Called once the format and working-day rows exist; the cache reset then drops any
			// default folio cached before this one was created.
			folioDao.initializeDependencies(defaultFolio);
			folioDao.resetCachedDefaultFolio();

		} else {
			ensureWorkloadSchemeExists(defaultFolio);
		}
		return defaultFolio;
	}

	private void ensureWorkloadSchemeExists(Folio defaultFolio) {
		// Acts only when the folio names a workload scheme id that getScheme no longer resolves; a
		// null id or an existing scheme leaves the folio as it is. Id 5 with scheme 5 gone is
		// replaced by the default scheme's id.
		if (defaultFolio.getWorkloadSchemeId() == null || workloadService.getScheme(defaultFolio.getWorkloadSchemeId()) !=  null) {
			return;
		}
		defaultFolio.setWorkloadSchemeId(workloadService.getDefaultScheme().getId());
		// Saved with a null user, and the cache is reset so later reads get the repaired id.
		folioDao.update(null, defaultFolio);
		folioDao.resetCachedDefaultFolio();
	}
}
