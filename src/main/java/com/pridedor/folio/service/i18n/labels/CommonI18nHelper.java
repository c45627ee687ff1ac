/*
 * Combines a user's I18n, a folio type, the folio's currency code, a cost-or-revenue mode and an
 * AmountFormat, so view code can turn numbers and label names into localized text. The money
 * helpers round to two decimals half-up before handing the value to AmountFormat. get(String, ...)
 * resolves a label name against one of four label enums, chosen by folio type and the current
 * mode. costOrRevenue is the only field with a setter, so the same label name can render
 * differently before and after setCostOrRevenue.
 */
package com.pridedor.folio.service.i18n.labels;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.application.Mode;
import com.pridedor.folio.model.expense.Frequency;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.model.utils.LocalizedEnum;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.format.AmountFormat;
import com.pridedor.folio.util.format.EffortFormat;
import com.pridedor.folio.util.format.NumberFormat;

import java.math.BigDecimal;

public class CommonI18nHelper {

    private I18n i18n;
    private FolioType type;
    private String currencyCode;
    private CostOrRevenue costOrRevenue;
    private AmountFormat amountFormat;

    public CommonI18nHelper(I18n i18n, FolioType type, String currencyCode, CostOrRevenue costOrRevenue, AmountFormat amountFormat) {
        this.i18n = i18n;
        this.type = type;
        this.currencyCode = currencyCode;
        this.costOrRevenue = costOrRevenue;
        this.amountFormat = amountFormat;
    }

    public CommonI18nHelper(final FolioUser user, final IFolio folio, final CostOrRevenue costOrRevenue, final AmountFormat amountFormat) {
        // FolioType comes from folio.isWithEarned(); the three-argument constructor below fixes
        // the mode to COSTS.
        this(user.getI18n(), FolioType.get(folio.isWithEarned()), folio.getCurrencyCode(), costOrRevenue, amountFormat);
    }

    public CommonI18nHelper(final FolioUser user, final IFolio folio, final AmountFormat amountFormat) {
        this(user.getI18n(), FolioType.get(folio.isWithEarned()), folio.getCurrencyCode(), CostOrRevenue.COSTS, amountFormat);
    }

    public I18n getI18n() {
        return i18n;
    }

    public CostOrRevenue getCostOrRevenue() {
        return costOrRevenue;
    }

    public void setCostOrRevenue(final CostOrRevenue costOrRevenue) {
        this.costOrRevenue = costOrRevenue;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getText(String key, Object... params) {
        return i18n.getText(key, params);
    }

    public String get(LocalizedEnum label, Object... params) {
        // A null label gives an empty string without any bundle lookup.
        return label != null ? i18n.getText(label.getKey(), params) : "";
    }

    public String toWage(BigDecimal amount) {
        // Joins, with single spaces, the amount formatted to four decimals, the symbol
        // amountFormat maps to currencyCode, and the HOURLY frequency text.
        return NumberFormat.formatNumber(i18n.getLocale(), amount, 4) + " " + amountFormat.getSymbol(currencyCode) + " " + get(Frequency.HOURLY);
    }

    public String toAccountingMoney(final BigDecimal amount) {
        // Half-up rounding to two decimals happens first, so 10.005 becomes 10.01 before
        // formatting.
        return amountFormat.formatAccountingAmount(amount.setScale(2, BigDecimal.ROUND_HALF_UP), currencyCode);
    }

    public String toAccountingAmount(final BigDecimal amount) {
        return amountFormat.formatAccountingAmount(amount.setScale(2, BigDecimal.ROUND_HALF_UP), "");
    }

    public String toPercent(BigDecimal amount) {
        return toPercent(amount, 2);
    }

    public String toPercent(BigDecimal amount, final int scale) {
        return NumberFormat.formatNumber(i18n.getLocale(), amount, scale) + "%";
    }

    public String toEffort(BigDecimal amount) {
        return EffortFormat.formatEffort(i18n, amount);
    }

    public String toDays(BigDecimal amount) {
        // No space is put between the number and the short days label. toDaysLong below rounds to
        // whole days instead, so 2.5 becomes 3.
        return amountFormat.formatAmount(amount.setScale(2, BigDecimal.ROUND_HALF_UP)) + get(Labels.DAYS_SHORT);
    }

    public String toDaysLong(BigDecimal amount) {
        return amount.setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + " " + get(Labels.DAYS);
    }

    public String amount(final BigDecimal amount) {
        return amountFormat.formatAmount(amount.setScale(2, BigDecimal.ROUND_HALF_UP));
    }

    public String get(String label, String... params) {
        if (label == null) {
            return "";
        }
        // Any mode other than COSTS, including null, takes the revenue path.
        return costOrRevenue == CostOrRevenue.COSTS ? getCostLabel(label, params) : getRevenueLabel(label, params);
    }

    public String goTo(Mode mode) {
        // The mode key is appended straight onto the GOTO key with no separator.
        return i18n.getText(Labels.GOTO.getKey() + mode.getModeKey());
    }

    /**
     * The label must match an enum constant name exactly. An unknown name, or a type that is
     * neither EVM nor SIMPLE, returns the name itself.
     */
    public String getCostLabel(String label, String... params) {
        try {
            if (type == FolioType.EVM) {
                return get(EVMCostLabels.valueOf(label), params);
            } else if (type == FolioType.SIMPLE) {
                return get(SimpleCostLabels.valueOf(label), params);
            }

            return label;
        } catch (IllegalArgumentException e) {
            return label;
        }
    }

    public String getRevenueLabel(String label, String... params) {
        try {
            if (type == FolioType.EVM) {
                return get(EVMRevenueLabels.valueOf(label), params);
            } else if (type == FolioType.SIMPLE) {
                return get(SimpleRevenueLabels.valueOf(label), params);
            }

            return label;
        } catch (IllegalArgumentException ex) {
            // A name absent from the revenue enum is rendered with its cost text; only when the
            // cost lookup also fails is the raw name returned.
            return getCostLabel(label, params);
        }
    }
}
