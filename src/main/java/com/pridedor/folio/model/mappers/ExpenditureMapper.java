/*
 * Holds the field copying shared by expenditure subclasses such as ExpenseMapper, which call these
 * methods from their own toModel and update before handling their subtype fields. Labels live on
 * the record as one space-separated string and on the model as separate labels.
 */
package com.pridedor.folio.model.mappers;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.ExpenditureAO;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.util.EnumUtils;

import org.apache.commons.lang.StringUtils;

public abstract class ExpenditureMapper {

    protected void mapExpenditureFields(ExpenditureAO expenditureAO, Expenditure expenditure) {
        expenditure.setActual(expenditureAO.isActual());
        expenditure.setRevenue(expenditureAO.isRevenue());
        // Enum valueOf throws on a null or unmatched name, so the stored category must be an exact
        // constant name.
        expenditure.setCategory(ExpenseCategory.valueOf(expenditureAO.getCategory()));
        expenditure.setDescription(expenditureAO.getDescription());
        expenditure.setName(expenditureAO.getName());
        expenditure.setReporter(expenditureAO.getReporter());
        expenditure.setType(expenditureAO.getType());
        // The record's folio must be present, and only its id is kept on the model.
        expenditure.setFolioId(expenditureAO.getFolio().getId());
        expenditure.setDeletedDate(expenditureAO.getDeletedDate());
        // Baseline is optional, so a missing one maps to a null id.
        expenditure.setBaselineId(expenditureAO.getBaseline() != null ?
                expenditureAO.getBaseline().getId() : null);
        expenditure.setAccountKey(expenditureAO.getAccountKey());
        String labelInCSV = expenditureAO.getLabels();
        // A blank string adds no labels. Otherwise "q1 urgent" adds q1 and urgent, and because
        // empty pieces are not omitted, "a  b" with two spaces also adds an empty label.
        if (!StringUtils.isBlank(labelInCSV)) {
            final Iterable<String> split = Splitter.on(" ").split(labelInCSV);
            for (String label : split) {
                expenditure.addLabel(label);
            }
        }
    }

    /**
     * Folio, baseline, id and deleted date are not written, so they keep whatever the target
     * already holds.
     */
    protected void updateExpenditureFields(Expenditure source, ExpenditureAO target) {
        target.setName(source.getName());
        target.setActual(source.isActual());
        target.setRevenue(source.isRevenue());
        target.setCategory(EnumUtils.nullSafeStringValue(source.getCategory()));
        target.setType(source.getType());
        target.setReporter(source.getReporter());
        target.setDescription(source.getDescription());
        target.setAccountKey(source.getAccountKey());
        // Null or empty labels are stored as null rather than an empty string, and both read back
        // as no labels. For example, [q1, urgent] is stored as "q1 urgent".
        if (source.getLabels() != null && !source.getLabels().isEmpty()) {
            target.setLabels(Joiner.on(" ").join(source.getLabels()));
        } else {
            target.setLabels(null);
        }
    }
}
