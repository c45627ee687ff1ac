/*
 * Converts the folio record, a wide row of settings, into a Folio model and back. toModel returns
 * null for a null record. Otherwise it copies each column, turning java.util dates into Joda
 * LocalDate, doubles into BigDecimal, enum names into constants and space-separated label strings
 * into label collections. update reverses each conversion, writing dates as the start of the day
 * and joining labels with spaces, with empty label sets stored as null.
 */
package com.pridedor.folio.model.mappers;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.pridedor.folio.model.CompletionRatioMethod;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.TaskProgressMethod;
import com.pridedor.folio.util.EnumUtils;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

@Service
public class FolioMapper extends AbstractAOMapper<FolioAO, Folio> implements AOMapper<FolioAO, Folio> {

    @Override
    public Folio toModel(FolioAO record) {
        // A null record yields a null model instead of throwing, so callers must handle a null
        // result.
        if (record == null) {
            return null;
        }
        Folio folio = new Folio(record.getId());
        folio.setName(record.getName());
        // End and start dates are not null-checked, and Joda turns a null instant into the current
        // date.
        folio.setEndDate(new LocalDate(record.getEndDate()));
        folio.setStartDate(new LocalDate(record.getStartDate()));
        // Closed date is optional: null stays null rather than becoming today.
        folio.setClosedDate(record.getClosedDate() != null ? new LocalDate(record.getClosedDate()) : null);
        folio.setDescription(record.getDescription());
        folio.setCurrencyCode(record.getCurrencyCode());
        // Budget is optional. When present it goes through doubleValue, so 1500.5 becomes the
        // BigDecimal 1500.5.
        folio.setBudget(record.getBudget() != null ? BigDecimal.valueOf(record.getBudget().doubleValue()) :
                null);
        // The record's owner user name column carries the model's owner user key, and update maps
        // it back the same way.
        folio.setOwnerUserKey(record.getOwnerUserName());
        folio.setReserve(record.getReserve());
        folio.setContingency(record.getContingency());
        folio.setTolerance(record.getTolerance());
        // Targeted units are optional and follow the same null rule as the budget.
        folio.setTargetedUnits(record.getTargetedUnits() != null ?
                BigDecimal.valueOf(record.getTargetedUnits().doubleValue()) : null);
        folio.setSavedFilterId(record.getSavedFilterId());
        folio.setRapidViewId(record.getRapidViewId());
        folio.setEarnedFieldId(record.getEarnedFieldId());
        folio.setAllProgressivelyEarned(record.isAllProgressivelyEarned());
        // A null method name stays null. A non-null name must match a constant exactly, or valueOf
        // throws IllegalArgumentException.
        folio.setTaskProgressMethod(
                record.getTaskProgressMethod() == null ?
                        null :
                        TaskProgressMethod.valueOf(record.getTaskProgressMethod()));
        folio.setSynchedWithJIRA(record.isSynchedWithJIRA());
        folio.setApplyingUserRates(record.isApplyingUserRates());
        // Same rule as the task progress method: null stays null, and an unknown name throws.
        folio.setCompletionRatioMethod(
                record.getCompletionRatioMethod() == null ?
                        null :
                        CompletionRatioMethod.valueOf(record.getCompletionRatioMethod()));
        folio.setSynchedWithTempo(record.isSynchedWithTempo());
        folio.setWithRevenue(record.isWithRevenue());
        folio.setWithEarned(record.isWithEarned());
        folio.setDeletedDate(record.getDeletedDate());
        folio.setWorkloadSchemeId(record.getWorkloadSchemeId());
        folio.setHolidaySchemeId(record.getHolidaySchemeId());
        folio.setDefaultConfig(record.isDefaultConfig());
        folio.setSynchedWithAccounts(record.isSynchedWithAccounts());
        folio.setRateTableId(record.getRateTableId());
        folio.setHidingEmptyPortfolios(record.isHidingEmptyPortfolios());
        folio.setCustomer(record.getCustomer());
        // Fiscal year is held as a full date, and null is kept null.
        folio.setFiscalYear(record.getFiscalYear() == null ? null : new LocalDate(record.getFiscalYear()));

        // Labels are appended to collections the new Folio already holds, so those getters must
        // return non-null, mutable collections. For example, "capex q2" adds capex and q2, and
        // doubled spaces produce empty labels.
        if (!StringUtils.isBlank(record.getProgressivelyEarnedLabels())) {
            final Iterable<String> split = Splitter.on(" ").split(record.getProgressivelyEarnedLabels());
            for (String label : split) {
                folio.getProgressivelyEarnedLabels().add(label);
            }
        }
        // Capitalized issue labels use the same space split as the progressively earned labels.
        if (!StringUtils.isBlank(record.getCapitalizedIssuesLabels())) {
            final Iterable<String> split = Splitter.on(" ").split(record.getCapitalizedIssuesLabels());
            for (String label : split) {
                folio.getCapitalizedIssuesLabels().add(label);
            }
        }

        return folio;
    }

    @Override
    public void update(Folio source, FolioAO target) {
        target.setName(source.getName());
        target.setCurrencyCode(source.getCurrencyCode());
        // A null budget is kept null. Otherwise the BigDecimal is narrowed to a double, so digits
        // beyond double precision are lost.
        target.setBudget(source.getBudget() != null ? source.getBudget().doubleValue() : null);
        target.setDescription(source.getDescription());
        // Start and end dates are required here. toDate gives midnight of that day in the default
        // time zone.
        target.setStartDate(source.getStartDate().toDate());
        target.setEndDate(source.getEndDate().toDate());
        // Closed date stays optional in this direction as well.
        target.setClosedDate(source.getClosedDate() != null ? source.getClosedDate().toDate() : null);
        target.setOwnerUserName(source.getOwnerUserKey());
        target.setReserve(source.getReserve());
        target.setContingency(source.getContingency());
        target.setTolerance(source.getTolerance());
        target.setTargetedUnits(source.getTargetedUnits() != null ?
                source.getTargetedUnits().doubleValue() : null);
        target.setSavedFilterId(source.getSavedFilterId());
        target.setRapidViewId(source.getRapidViewId());
        target.setEarnedFieldId(source.getEarnedFieldId());
        target.setAllProgressivelyEarned(source.isAllProgressivelyEarned());
        target.setTaskProgressMethod(EnumUtils.nullSafeStringValue(source.getTaskProgressMethod()));
        target.setSynchedWithJIRA(source.isSynchedWithJIRA());
        target.setApplyingUserRates(source.isApplyingUserRates());
        target.setCompletionBasedOnDays(source.isCompletionBasedOnDays());
        target.setCompletionRatioMethod(EnumUtils.nullSafeStringValue(source.getCompletionRatioMethod()));
        target.setSynchedWithTempo(source.isSynchedWithTempo());
        target.setSynchedWithAccounts(source.isSynchedWithAccounts());
        target.setWithRevenue(source.isWithRevenue());
        target.setWithEarned(source.isWithEarned());
        // Deleted date is written back too, so the model's value overwrites the record's.
        target.setDeletedDate(source.getDeletedDate());
        target.setWorkloadSchemeId(source.getWorkloadSchemeId());
        target.setHolidaySchemeId(source.getHolidaySchemeId());
        target.setRateTableId(source.getRateTableId());
        target.setHidingEmptyPortfolios(source.isHidingEmptyPortfolios());
        target.setCustomer(source.getCustomer());
        // A null fiscal year is stored as null. Otherwise it is written as the start of that day.
        target.setFiscalYear(source.getFiscalYear() == null ? null : source.getFiscalYear().toDate());

        // Labels are joined with single spaces, so [capex, q2] becomes "capex q2", which toModel
        // splits back apart. A label that itself contains a space would come back as two labels.
        if (source.getProgressivelyEarnedLabels() != null && !source.getProgressivelyEarnedLabels().isEmpty()) {
            target.setProgressivelyEarnedLabels(Joiner.on(" ").join(source.getProgressivelyEarnedLabels()));
        } else {
            target.setProgressivelyEarnedLabels(null);
        }
        // Capitalized issue labels follow the same rule: null or empty is stored as null,
        // otherwise the labels are joined with spaces.
        if (source.getCapitalizedIssuesLabels() != null && !source.getCapitalizedIssuesLabels().isEmpty()) {
            target.setCapitalizedIssuesLabels(Joiner.on(" ").join(source.getCapitalizedIssuesLabels()));
        } else {
            target.setCapitalizedIssuesLabels(null);
        }
    }
}
