/*
 * Validates a rate before it is stored and returns every problem found as an ErrorCollection
 * instead of throwing. Messages come from the user's i18n bundle. validateRate first checks the
 * required fields and stops there if any are missing, because the later checks read those same
 * values. It then checks the sign of the amount. Depending on whether the rate already has an id,
 * it checks through CostRateDao that the effective date does not clash with other stored rates of
 * the same link key and type.
 */
package com.pridedor.folio.service.rate;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.rate.CostRateDao;
import com.pridedor.folio.model.rate.Rate;
import com.pridedor.folio.model.user.FolioUser;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RateValidatorImpl implements RateValidator {

    @Autowired
    private CostRateDao costRateDao;

    /**
     * Callers must check hasAnyErrors on the returned collection, since problems are only gathered
     * there and never thrown.
     */
    @Override
    public ErrorCollection validateRate(FolioUser user, Rate rate) {
        ErrorCollection validationResult = new SimpleErrorCollection();

        validateRequiredFields(user, rate, validationResult);

        // Returning early keeps validateRateAmount from calling compareTo on a null amount.
        if (validationResult.hasAnyErrors()) {
            return validationResult;
        }

        validateRateAmount(user, rate, validationResult);

        // A null id means a new rate; any id means an update of a stored one.
        if (rate.getId() == null) {
            validateRateForAddition(user, rate, validationResult);
        } else {
            validateRateForUpdate(user, rate, validationResult);
        }

        return validationResult;
    }

    /**
     * validateRateForUpdate reuses this, and callers can return it on its own, so a missing rate
     * is reported with NOT_FOUND rather than VALIDATION_FAILED.
     */
    @Override
    public ErrorCollection createRateNotFoundError(FolioUser user) {
        ErrorCollection errors = new SimpleErrorCollection();

        errors.addError("id", user.getI18n().getText("kt.folio.tempo.rate.does.not.exist"), ErrorCollection.Reason.NOT_FOUND);

        return errors;
    }

    private void validateRateAmount(FolioUser user, Rate rate, ErrorCollection validationResult) {
        // Only negative amounts fail; zero is accepted.
        if (rate.getAmount().getAmount().compareTo(BigDecimal.ZERO) < 0) {
            validationResult.addError("amount", user.getI18n().getText("kt.folio.amount.positive.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
    }

    private void validateRateForAddition(FolioUser user, Rate rate, ErrorCollection validationResult) {
        // A link key and type may have only one rate without an effective date; otherwise the
        // rate's effective date must not already be taken for that key and type.
        if (rate.hasNoEffectiveDate() && costRateDao.hasRateWithNoEffectiveDate(rate.getLinkKey(), rate.getLinkType())) {
            validationResult.addError("effectiveDate", user.getI18n().getText("kt.folio.tempo.rate.single.empty.effective.date.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (costRateDao.hasRateWithEffectiveDate(rate.getLinkKey(), rate.getLinkType(), rate.getEffectiveDate())) {
            validationResult.addError("effectiveDate", user.getI18n().getText("kt.folio.tempo.rate.effective.date.already.exists"),
                    ErrorCollection.Reason.VALIDATION_FAILED);
        }
    }

    private void validateRateForUpdate(FolioUser user, Rate rate, ErrorCollection validationResult) {
        // The not-found error is added but checking continues, so the result can hold both
        // NOT_FOUND and effective-date errors.
        if (!costRateDao.getRate(rate.getId()).isDefined()) {
            validationResult.addErrorCollection(createRateNotFoundError(user));
        }

        // The "Other" queries exclude this rate's own id, so an update that keeps its date does
        // not clash with its own stored row.
        if (rate.hasNoEffectiveDate() && costRateDao.hasOtherRateWithNoEffectiveDate(rate.getLinkKey(), rate.getLinkType(), rate.getId())) {
            validationResult.addError("effectiveDate", user.getI18n().getText("kt.folio.tempo.rate.single.empty.effective.date.required"),
                    ErrorCollection.Reason.VALIDATION_FAILED);
        } else if (costRateDao.hasOtherRateWithEffectiveDate(rate.getLinkKey(), rate.getLinkType(), rate.getEffectiveDate(), rate.getId())) {
            validationResult.addError("effectiveDate", user.getI18n().getText("kt.folio.tempo.rate.effective.date.already.exists"),
                    ErrorCollection.Reason.VALIDATION_FAILED);
        }
    }

    /**
     * All four checks run, so several missing fields are reported together, under the names
     * rateKey, rateType, amount and currencyCode.
     */
    private void validateRequiredFields(FolioUser user, Rate rate, ErrorCollection validationResult) {
        if (StringUtils.isBlank(rate.getLinkKey())) {
            validationResult.addError("rateKey", user.getI18n().getText("kt.folio.tempo.rate.key.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (rate.getLinkType() == null) {
            validationResult.addError("rateType", user.getI18n().getText("kt.folio.tempo.rate.type.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (rate.getAmount().getAmount() == null) {
            validationResult.addError("amount", user.getI18n().getText("kt.folio.tempo.rate.amount.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }

        if (StringUtils.isBlank(rate.getAmount().getCurrencyCode())) {
            validationResult.addError("currencyCode", user.getI18n().getText("kt.folio.tempo.rate.currency.required"), ErrorCollection.Reason.VALIDATION_FAILED);
        }
    }
}
