/*
 * Request parameters for the issue cost report, read from JSON with unknown properties ignored.
 * preProcess fills in the derived selections before the parameters are used. It adds the seven
 * listed expense categories and picks the planned collection for revenue reports and the budget
 * collection otherwise. It then asks ExpenseService for the position roles and expense types of
 * each collection type in the selection.
 */
package com.pridedor.folio.web.rest.folio.report.scope;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.CategorySelection;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.ExpenseService;
import com.pridedor.folio.web.rest.folio.report.expense.ReportParamEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@SuppressWarnings("UnusedDeclaration")
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class IssueCostReportParametersEntry extends ReportParamEntry
{
    @XmlElement
    public List<String> issueTypes = Lists.newArrayList();

    public IssueCostReportParametersEntry preProcess(FolioUser user, Folio folio, ExpenseService expenseService)
    {

        // categories, types, roles and expenseTypes come from ReportParamEntry and are appended to
        // here, not replaced.
        categories.addAll(Lists.newArrayList(
                CategorySelection.SALARY.name(),
                CategorySelection.OPEX.name(),
                CategorySelection.CAPEX.name(),
                CategorySelection.FINEX.name(),
                CategorySelection.CONSULTING.name(),
                CategorySelection.NON_OPERATING.name(),
                CategorySelection.OPERATING.name()
        ));

        //is revenue ? get expenses from planned else budget
        types.add(isRevenue() ? ExpenditureCollectionType.PLANNED : ExpenditureCollectionType.BUDGET);


        //collect the position roles and the expense types of the selected categories for each collection type
        for (ExpenditureCollectionType expenditureCollectionType : types)
        {
            // Runs for every entry in types, including any the request already carried, not only
            // the one added above.
            roles.addAll(expenseService.getPositionRoleIdsForExpenditureCollection(folio, expenditureCollectionType));
            expenseTypes.addAll(expenseService.getExpenseTypesForCategories(user, folio, expenditureCollectionType, categories));
        }

        // Returns this so the call can be chained after deserialization.
        return this;
    }

    public boolean hasEmptySelection()
    {
        // Only issueTypes is checked. The category and type selections are always filled by
        // preProcess.
        return issueTypes.isEmpty();
    }

}
