/*
 * Creates an expense category for each expense type name that has no category of the same name. It
 * reads the existing categories and the distinct expense type names. It returns early when there
 * are no types, and throws if the categories can't be read. It then removes the names that already
 * exist and creates a category for each name that is left. Creation stops at the first failed
 * create.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Sets;
import com.pridedor.core.expense.api.ExpenseCategory;
import com.pridedor.core.expense.api.ExpenseService;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.service.ErrorCollectionUtils;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask026CreateCategoriesWithExpenseTypes extends AbstractFolioUpgradeTask {
    @Autowired
    private ExpenseService expenseService;

    @Autowired
    private ExpenseDao expenseDao;

    @Override
    protected void performUpgrade() throws Exception {
        // The categories are fetched before the type check, but the outcome is only examined when
        // at least one type exists.
        ServiceOutcome<Collection<ExpenseCategory>> categories = expenseService.getExpenseCategories();

        // Putting the types into a HashSet removes duplicate type names.
        Set<String> expenseTypes = Sets.newHashSet(expenseDao.getExpenseTypes(""));
        log.info("Number of Expense Types found : " + expenseTypes.size());

        // no expense types, so no migration is needed.
        if (expenseTypes.isEmpty()) {
            return;
        }

        Set<String> categoryNames = null;
        if (categories.isValid()) {
            log.info("Number of Expense categories found : " + categories.get().size());
            // Collecting the parallel stream into a set gives the same names as a sequential
            // stream would.
            categoryNames = categories.get().stream().parallel()
                    .map(ExpenseCategory::getName)
                    .collect(Collectors.toSet());
        } else {
            // Throwing here means no category is created when the existing ones cannot be read.
            throw new RuntimeException("Not able to get the expense categories : " + ErrorCollectionUtils.allErrorMessagesOf(categories.getErrorCollection()));
        }

        // remove the expense types from the expenseTypes set for which we already have a category.
        if (categoryNames != null && !categoryNames.isEmpty()) {
            // Matching is exact and case-sensitive string equality. For example, types {"Travel",
            // "Food"} and categories {"Travel"} leave only "Food" to create.
            expenseTypes.removeAll(categoryNames);
        }

        log.info("Number of new Expense types to add : " + expenseTypes.size());

        if (expenseTypes.isEmpty()) {
            return;
        }

        // Categories are created in HashSet order, which is unspecified, and a failed create
        // throws and skips every type not yet reached.
        expenseTypes.forEach(type -> {
            ExpenseCategory expenseCategory = new ExpenseCategory.Builder(type).build();
            ServiceOutcome<ExpenseCategory> createResult = expenseService.createExpenseCategory(expenseCategory);
            if (!createResult.isValid()) {
                throw new RuntimeException(String.format("Not able to create new Expense Category [%s] : %s", expenseCategory.getName(), ErrorCollectionUtils.allErrorMessagesOf(createResult.getErrorCollection())));
            }
        });
    }
}
