/*
 * Fills in a missing currency on draft expenses. For every folio passed by doWithAllFolios it goes
 * through each expenditure collection type and loads that folio's draft expenses of that type.
 * Where an expense's currency code is blank, it copies the folio's currency code onto it and saves
 * it.
 */
package com.pridedor.folio.upgrade;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.util.FolioCommand;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Ensures that all draft expenses have a currency value
 */
@Service
public class FolioUpgradeTask017 extends AbstractFolioUpgradeTask {

    @Autowired
    private FolioDao folioDao;

    @Autowired
    private ExpenseDao expenseDao;

    @Override
    protected void performUpgrade() throws Exception {

        folioDao.doWithAllFolios(new FolioCommand() {
            @Override
            public void executeOn(Folio folio) {

                updateCurrencyForAllExpensesTypes(folio, ExpenditureCollectionType.values());
            }
        });
    }

    private void updateCurrencyForAllExpensesTypes(Folio folio, ExpenditureCollectionType ... types) {

        for (ExpenditureCollectionType type: types) {

            updateCurrencyForAllExpensesType(folio, type);
        }
    }

    private void updateCurrencyForAllExpensesType(Folio folio, ExpenditureCollectionType type) {

        Collection<Expense> draftExpensesOfFolioType = expenseDao.getAllDraftExpenses(folio, type);
        for (Expense expense : draftExpensesOfFolioType) {

            // Blank covers null, empty and whitespace-only codes; expenses that already have a
            // code are left alone, so a rerun changes nothing more.
            if (StringUtils.isBlank(expense.getCurrencyCode())) {

                expense.setCurrencyCode(folio.getCurrencyCode());
                // Saved with a null user, one update per expense that was filled in.
                expenseDao.update(null, folio, expense);
            }
        }
    }

}
