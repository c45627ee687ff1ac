/*
 * Fills in a missing currency on baselined expenses. For each folio given by doWithAllFolios and
 * each expenditure collection type, it loads that folio's baselined expenses of that type. Any
 * expense with a blank currency code takes the folio's currency code and is saved as the system
 * user.
 */
package com.pridedor.folio.upgrade;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.util.FolioCommand;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Ensures that all baselined expenses have a currency value
 */
@Service
public class FolioUpgradeTask018 extends AbstractFolioUpgradeTask {

    @Autowired
    private FolioDao folioDao;

    @Autowired
    private ExpenseDao expenseDao;

    @Autowired
    private I18nFactoryService i18nFactoryService;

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

        Collection<Expense> baselinedExpensesOfFolioType = expenseDao.getAllBaselinedExpenses(folio, type);
        for (Expense expense : baselinedExpensesOfFolioType) {

            // Blank means null, empty or whitespace only; expenses that already have a code are
            // not saved again, which keeps a rerun from changing anything.
            if (StringUtils.isBlank(expense.getCurrencyCode())) {

                expense.setCurrencyCode(folio.getCurrencyCode());
                // A system user carrying the current i18n is built afresh for each expense that is
                // updated and passed along with the save.
                expenseDao.update(FolioUser.systemUser(i18nFactoryService.getI18n()), folio, expense);
            }
        }
    }

}
