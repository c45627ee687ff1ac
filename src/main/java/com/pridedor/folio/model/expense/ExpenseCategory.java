/*
 * Lists the three expense categories, each carrying label keys for its expense, revenue and salary
 * text. Its static helpers turn enum names, label keys or CategorySelection names into categories.
 * exists accepts exactly the names that getCategoryByName can resolve.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.utils.LocalizedEnum;
import com.pridedor.folio.service.i18n.labels.Labels;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public enum ExpenseCategory implements LocalizedEnum {
    OPEX(Labels.CATEGORY_OPEX.getKey(), Labels.CATEGORY_REVENUE_OPEX.getKey(), Labels.SALARY_OPEX.getKey()),
    CAPEX(Labels.CATEGORY_CAPEX.getKey(), Labels.CATEGORY_REVENUE_CAPEX.getKey(), Labels.SALARY_CAPEX.getKey()),
    /**
     * FINEX has no revenue label key, so revenue never uses it.
     */
    FINEX(Labels.CATEGORY_FINEX.getKey(), "", Labels.SALARY.getKey());

    private String key;
    private String revenueKey;
    private String salaryKey;

    ExpenseCategory(String key, String revenueKey, String salaryKey) {
        this.key = key;
        this.revenueKey = revenueKey;
        this.salaryKey = salaryKey;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String getRevenueKey() {
        return revenueKey;
    }

    public String getSalaryKey() {
        return salaryKey;
    }

    /**
     * Keeps input order and duplicates; an unknown name throws IllegalArgumentException and a null
     * name throws NullPointerException.
     */
    public static List<ExpenseCategory> valuesOf(List<String> categoryNames) {
        List<ExpenseCategory> expenseCategories = Lists.newArrayList();
        for (String categoryName : categoryNames) {
            expenseCategories.add(valueOf(categoryName));
        }
        return expenseCategories;
    }

    public static List<ExpenseCategory> valuesOf(String ... categoryNames) {
        return valuesOf(Lists.newArrayList(categoryNames));
    }

    public static ExpenseCategory valuesOf(String categoryName) {
        return valueOf(categoryName);
    }

    /**
     * Tries the enum name first, then the expense key, the revenue key and the salary key, so an
     * earlier match wins. It returns null when nothing matches. A null input throws
     * NullPointerException from valueOf, which the catch does not handle.
     */
    public static ExpenseCategory fromNameOrKey(String categoryString) {
        try {
            return valueOf(categoryString);
        } catch (IllegalArgumentException e) {
            ExpenseCategory expenseCategory = Iterables.find(Arrays.asList(values()), new Predicate<ExpenseCategory>() {
                @Override
                public boolean apply(ExpenseCategory category) {
                    return StringUtils.equals(category.getKey(), categoryString);
                }
            }, null);
            if (expenseCategory == null) {
                expenseCategory = Iterables.find(Arrays.asList(values()), new Predicate<ExpenseCategory>() {
                    @Override
                    public boolean apply(ExpenseCategory category) {
                        return StringUtils.equals(category.getRevenueKey(), categoryString);
                    }
                }, null);
            }
            if (expenseCategory == null) {
                expenseCategory = Iterables.find(Arrays.asList(values()), new Predicate<ExpenseCategory>() {
                    @Override
                    public boolean apply(ExpenseCategory category) {
                        return StringUtils.equals(category.getSalaryKey(), categoryString);
                    }
                }, null);
            }
            return expenseCategory;
        }
    }

    public static ExpenseCategory getCategoryByName(String categoryName) {
        // OPERATING, SALARY and CONSULTING all resolve to OPEX, while NON_OPERATING resolves to
        // CAPEX.
        if (CategorySelection.OPERATING.name().equals(categoryName) ||
               CategorySelection.SALARY.name().equals(categoryName) ||
               CategorySelection.CONSULTING.name().equals(categoryName)) {
            categoryName = OPEX.name();
        }
        else if (CategorySelection.NON_OPERATING.name().equals(categoryName)) {
            categoryName = CAPEX.name();
        }

        // Other names must be exact enum names, or valueOf throws IllegalArgumentException.
        return valueOf(categoryName);
    }

    /**
     * True for the three enum names and the four CategorySelection names; null gives false.
     */
    public static boolean exists(String categoryName) {
        return OPEX.name().equals(categoryName) ||
               CAPEX.name().equals(categoryName) ||
               FINEX.name().equals(categoryName) ||
               CategorySelection.CONSULTING.name().equals(categoryName) ||
               CategorySelection.SALARY.name().equals(categoryName) ||
               CategorySelection.OPERATING.name().equals(categoryName) ||
               CategorySelection.NON_OPERATING.name().equals(categoryName);
    }
}
