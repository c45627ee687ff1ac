/*
 * Restores expense custom field values from the audit trail. Folios with no custom fields are
 * skipped. For the others, it loads every expense with its current custom field values. For each
 * field it reads the normal-user changes recorded for that expense and field, takes the first with
 * a non-blank new value and overwrites the stored value when it differs. An expense is saved as
 * the system user only when at least one of its values changed.
 */
package com.pridedor.folio.upgrade;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.audit.Change;
import com.pridedor.folio.model.audit.ChangeSet;
import com.pridedor.folio.model.audit.EntityChangeDao;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.util.fugue.Maybe;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask018_1 extends AbstractFolioUpgradeTask {

    @Autowired
    private FolioDao folioDao;

    @Autowired
    private ExpenseDao expenseDao;

    @Autowired
    private EntityChangeDao entityChangeDao;

    @Autowired
    private CustomFieldDao customFieldDao;

    @Autowired
    private I18nFactoryService i18nFactoryService;

    @Override
    protected void performUpgrade() throws Exception {
        FolioUser systemUser = FolioUser.systemUser(i18nFactoryService.getI18n());

        for (Folio folio : folioDao.getAllUserFolios()) {
            // retrieve custom fields. if there are none, skip to next folio
            List<CustomField> allCustomFields = customFieldDao.getAllCustomFields(folio.getId());
            if (allCustomFields.isEmpty()) {
                continue;
            }

            // retrieve all expenses in folio and foreach, check when last custom field was updated
            List<Expense> allExpenses = expenseDao.getAllExpenses(folio);
            for (Expense expense : allExpenses) {
                // Values must be loaded onto the expense first, because the helper compares
                // against expense.getCustomFieldValues().
                expense.setCustomFieldValues(customFieldDao.getCustomFieldValues(expense));

                // only save the expense if at least one custom field value changed
                int numberOfCustomFieldsUpdated = updateCustomFieldValuesAccordingToAuditTrail(allCustomFields, expense);
                if (numberOfCustomFieldsUpdated > 0) {
                    expenseDao.update(systemUser, folio, expense);
                }
            }
        }
    }

    /** Sets each custom field value to the first non-blank user change found in the audit trail; returns the number of values changed */
    private int updateCustomFieldValuesAccordingToAuditTrail(List<CustomField> allCustomFields, Expenditure<? extends Expenditure> expense) {
        int numberUpdated = 0;

        for (CustomField customField : allCustomFields) {
            ChangeSet changeSet = new ChangeSet();
            // Changes are found by the expense's runtime class, its id and the custom field id as
            // text; field 42 is queried as "42". A fresh ChangeSet per field keeps one field's
            // changes apart from the next.
            changeSet.addChanges(entityChangeDao.findNormalUserChangesFor(expense.getClass(), expense.getId(), String.valueOf(customField.getId())));

            Maybe<Change> change = changeSet.findFirst(Change.Predicates.havingNonBlankNewValue());
            if (change.isDefined()) {
                Change lastUserChange = change.get();

                // The change's field string is parsed back to the Long key of the value map; a
                // non-numeric field would make Long.valueOf throw.
                Long customFieldId = Long.valueOf(lastUserChange.getField());
                String currentCustomFieldValue = expense.getCustomFieldValues().get(customFieldId);

                // StringUtils.equals treats two nulls as equal and null against text as different,
                // so a field with no stored value still receives the audited value.
                if (!StringUtils.equals(currentCustomFieldValue, lastUserChange.getNewValue())) {
                    expense.setCustomFieldValue(customFieldId, lastUserChange.getNewValue());
                    numberUpdated++;
                }
            }

        }

        return numberUpdated;
    }
}
