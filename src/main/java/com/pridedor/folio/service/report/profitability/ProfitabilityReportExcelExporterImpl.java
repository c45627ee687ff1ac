/*
 * Writes a profitability report into a new workbook sheet. Two header rows come first: row 0 holds
 * the group titles Revenue, Actual cost and Profit, and row 1 holds the column titles. Each period
 * then gets a block. Its first row carries the dates and the balance, followed by salary rows
 * grouped by team role name and rows for each expense category. Every type row places revenue
 * entries in columns 4–8 and actual entries in columns 9–13, side by side on shared rows. Actual
 * salary figures are summed into one row unless sensitive data may be shown or the report is
 * revenue-based, and one blank row separates period blocks.
 */
package com.pridedor.folio.service.report.profitability;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.expense.ExpenseCategory;
import com.pridedor.folio.model.poi.CellStyleBuilder;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.report.AbstractExcelReportExporter;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.folio.report.expense.ReportExpenseEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportParametersEntry;
import com.pridedor.folio.web.rest.folio.report.profitability.ProfitabilityReportPeriodEntry;
import com.pridedor.team.api.role.TeamRole;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

import static com.google.common.collect.Sets.newTreeSet;
import static com.pridedor.folio.model.poi.CellBuilder.aCell;
import static com.pridedor.folio.model.poi.CellStyleBuilder.aStyle;
import static com.pridedor.folio.model.poi.FontBuilder.aFont;
import static com.pridedor.folio.service.i18n.labels.Labels.ACTUAL_COST;
import static com.pridedor.folio.service.i18n.labels.Labels.AMOUNT;
import static com.pridedor.folio.service.i18n.labels.Labels.CATEGORY;
import static com.pridedor.folio.service.i18n.labels.Labels.EFFORT;
import static com.pridedor.folio.service.i18n.labels.Labels.FROM;
import static com.pridedor.folio.service.i18n.labels.Labels.NAME;
import static com.pridedor.folio.service.i18n.labels.Labels.OVERTIME;
import static com.pridedor.folio.service.i18n.labels.Labels.PROFIT;
import static com.pridedor.folio.service.i18n.labels.Labels.PROFITABILITY_REPORT;
import static com.pridedor.folio.service.i18n.labels.Labels.REVENUE;
import static com.pridedor.folio.service.i18n.labels.Labels.SALARY;
import static com.pridedor.folio.service.i18n.labels.Labels.TO;
import static com.pridedor.folio.service.i18n.labels.Labels.TYPE;
import static com.pridedor.folio.service.i18n.labels.Labels.WAGE;
import static com.pridedor.folio.util.CollectionUtils.COLLATOR;
import static java.math.BigDecimal.ZERO;

@Service
public class ProfitabilityReportExcelExporterImpl extends AbstractExcelReportExporter<ProfitabilityReportParametersEntry, ProfitabilityReportEntry>
		implements ProfitabilityReportExcelExporter {

	/**
	 * Columns 0 through 14 (dates, category, type, two five-column blocks and profit) are
	 * auto-sized once all rows are written.
	 */
	private final static int NUMBER_OF_COLUMNS = 15;

	/**
	 * Each side spans five columns from its first column: name, wage, effort, overtime, amount, so
	 * revenue uses 4–8 and actual cost uses 9–13.
	 */
	private final static int REVENUE_FIRST_COLUMN = 4;
	private final static int ACTUAL_FIRST_COLUMN = 9;
	public final static int FROM_COLUMN = 0;
	public final static int TO_COLUMN = 1;
	public final static int CATEGORY_COLUMN = 2;
	public final static int TYPE_COLUMN = 3;
	public final static int PROFIT_COLUMN = 14;

	@Override
	public void exportReport(FolioUser user, IFolio entity, ProfitabilityReportParametersEntry params, ProfitabilityReportEntry reportEntry, Workbook wb, boolean canSeeSensibleData, TempoTeamRoles teamRoles) {
		final CommonI18nHelper labels = getI18nHelper(user, entity);
		boolean isBasedRevenue = params.types.get(0).isRevenue();
		// This flag only governs the actual-cost side of salary rows; expense categories are
		// always written in detail.
		boolean canSeeActualData = canSeeSensibleData || isBasedRevenue;

		Sheet mainSheet = wb.createSheet(labels.get(PROFITABILITY_REPORT));
		CellStyleBuilder headerStyle = aStyle(wb).withFont(aFont(wb).bold().ofSize(14)).withAlignmentCenter();
		Row rowHeader = mainSheet.createRow(0);
		aCell(rowHeader, REVENUE_FIRST_COLUMN).withValue(labels.get(REVENUE)).withStyle(headerStyle).build();
		aCell(rowHeader, ACTUAL_FIRST_COLUMN).withValue(labels.get(ACTUAL_COST)).withStyle(headerStyle).build();
		aCell(rowHeader, PROFIT_COLUMN).withValue(labels.get(PROFIT)).withStyle(headerStyle).build();

		headerStyle = aStyle(wb).withFont(aFont(wb).bold().ofSize(12)).withAlignmentCenter();
		Row header = mainSheet.createRow(1);
		aCell(header, FROM_COLUMN).withValue(labels.get(FROM)).withStyle(headerStyle).build();
		aCell(header, TO_COLUMN).withValue(labels.get(TO)).withStyle(headerStyle).build();
		aCell(header, CATEGORY_COLUMN).withValue(labels.get(CATEGORY)).withStyle(headerStyle).build();
		aCell(header, TYPE_COLUMN).withValue(labels.get(TYPE)).withStyle(headerStyle).build();
		aCell(header, REVENUE_FIRST_COLUMN).withValue(labels.get(NAME)).withStyle(headerStyle).build();
		aCell(header, REVENUE_FIRST_COLUMN + 1).withValue(labels.get(WAGE)).withStyle(headerStyle).build();
		aCell(header, REVENUE_FIRST_COLUMN + 2).withValue(labels.get(EFFORT)).withStyle(headerStyle).build();
		aCell(header, REVENUE_FIRST_COLUMN + 3).withValue(labels.get(OVERTIME)).withStyle(headerStyle).build();
		aCell(header, REVENUE_FIRST_COLUMN + 4).withValue(labels.get(AMOUNT)).withStyle(headerStyle).build();
		aCell(header, ACTUAL_FIRST_COLUMN).withValue(labels.get(NAME)).withStyle(headerStyle).build();
		aCell(header, ACTUAL_FIRST_COLUMN + 1).withValue(labels.get(WAGE)).withStyle(headerStyle).build();
		aCell(header, ACTUAL_FIRST_COLUMN + 2).withValue(labels.get(EFFORT)).withStyle(headerStyle).build();
		aCell(header, ACTUAL_FIRST_COLUMN + 3).withValue(labels.get(OVERTIME)).withStyle(headerStyle).build();
		aCell(header, ACTUAL_FIRST_COLUMN + 4).withValue(labels.get(AMOUNT)).withStyle(headerStyle).build();
		aCell(header, PROFIT_COLUMN).withValue(labels.get(AMOUNT)).withStyle(headerStyle).build();

		// The top-row group titles are merged over columns 4–7 and 9–12.
		mainSheet.addMergedRegion(new CellRangeAddress(0, 0, REVENUE_FIRST_COLUMN, REVENUE_FIRST_COLUMN + 3));
		mainSheet.addMergedRegion(new CellRangeAddress(0, 0, ACTUAL_FIRST_COLUMN, ACTUAL_FIRST_COLUMN + 3));

		// Period blocks start at row 2, under the two header rows.
		int currentPeriodRowIndex = 2;
		for (ProfitabilityReportPeriodEntry entry : reportEntry.getPeriods()) {
			Row row = mainSheet.createRow(currentPeriodRowIndex);
			// The period's display strings are parsed back into dates so the cells hold real date
			// values.
			LocalDate from = datePickerHelper.parseToDate(entry.displayFrom);
			LocalDate to = datePickerHelper.parseToDate(entry.displayTo);

			aCell(row, FROM_COLUMN).withValue(from).withStyle(dateFormat()).build();
			aCell(row, TO_COLUMN).withValue(to).withStyle(dateFormat()).build();
			// Written without build(), which only returns the cell.
			aCell(row, PROFIT_COLUMN).withValue(entry.getBalance()).withStyle(amountFormat());
			//categories
			Row categoryRow = row;

			// Salary entries are keyed by role name, so role ids whose roles share a name end up
			// combined under one type.
			Map<String, Set<ReportExpenseEntry>> consultingRevenueEntries = Maps.newHashMap();
			Map<String, Set<ReportExpenseEntry>> actualPositionEntries = Maps.newHashMap();
			for (Integer roleId : params.roles) {
				TeamRole role = teamRoles.getTeamRole(roleId);

				// A period with no revenues or no actual expenses simply contributes nothing on
				// that side.
				if (entry.getRevenues() != null && !entry.getRevenues().getPositionEntries(roleId).isEmpty()) {
					Set<ReportExpenseEntry> consultingRevenues = consultingRevenueEntries.get(role.getName());
					Set<ReportExpenseEntry> newConsultingRevenues = entry.getRevenues().getPositionEntries(roleId);
					if (consultingRevenues == null) {
						consultingRevenueEntries.put(role.getName(), newConsultingRevenues);
					} else {
						consultingRevenues.addAll(newConsultingRevenues);
					}
				}
				if (entry.getActualExpenses() != null && !entry.getActualExpenses().getPositionEntries(roleId).isEmpty()) {
					Set<ReportExpenseEntry> actualPositions = actualPositionEntries.get(role.getName());
					Set<ReportExpenseEntry> newActualPositions = entry.getActualExpenses().getPositionEntries(roleId);
					if (actualPositions == null) {
						actualPositionEntries.put(role.getName(), newActualPositions);
					} else {
						actualPositions.addAll(newActualPositions);
					}
				}
			}

			// Records whether categoryRow already holds a category, so the next category knows it
			// must start on a fresh row.
			boolean categoryRowUsed = false;
			if (!consultingRevenueEntries.isEmpty() || !actualPositionEntries.isEmpty()) {
				categoryRowUsed = true;
				writeCategoryExpenses(mainSheet, categoryRow, from, to, labels.get(SALARY), consultingRevenueEntries, actualPositionEntries, canSeeActualData);
			}

			// Categories are written in the declaration order of ExpenseCategory.
			for (ExpenseCategory expenseCategory : ExpenseCategory.values()) {

				Map<String, Set<ReportExpenseEntry>> revenueEntries = Maps.newHashMap();
				Map<String, Set<ReportExpenseEntry>> actualExpenseEntries = Maps.newHashMap();
				for (String expenseType : params.expenseTypes) {

					// The revenue side is looked up under the category's revenue key and the
					// actual side under its plain key.
					if (entry.getRevenues() != null && !entry.getRevenues().getExpenseEntries(expenseCategory.getRevenueKey(), expenseType).isEmpty()) {
						revenueEntries.put(expenseType, entry.getRevenues().getExpenseEntries(expenseCategory.getRevenueKey(), expenseType));
					}

					if (entry.getActualExpenses() != null && !entry.getActualExpenses().getExpenseEntries(expenseCategory.getKey(), expenseType).isEmpty()) {
						actualExpenseEntries.put(expenseType, entry.getActualExpenses().getExpenseEntries(expenseCategory.getKey(), expenseType));
					}
				}
				if (!revenueEntries.isEmpty() || !actualExpenseEntries.isEmpty()) {
					if (categoryRowUsed) {
						// A new row is taken after the last row, because writing the previous
						// category may have appended several rows.
						categoryRow = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
					}
					String categoryName = getCategoryName(labels.getI18n(), expenseCategory, revenueEntries, actualExpenseEntries);
					// Expense categories pass true, so their actual entries are always shown one
					// per row, whatever canSeeActualData is.
					writeCategoryExpenses(mainSheet, categoryRow, from, to, categoryName, revenueEntries, actualExpenseEntries, true);
					categoryRowUsed = true;
				}
			}
			// The next block begins two rows past the last used row, leaving one blank row; e.g.
			// if row 6 was last, the next period starts at row 8.
			currentPeriodRowIndex = mainSheet.getLastRowNum() + 2;
		}

		for (int i = 0; i < NUMBER_OF_COLUMNS; i++) {
			mainSheet.autoSizeColumn(i);
		}
	}

	/**
	 * Builds the label from whichever sides have entries: actual only gives the category text,
	 * revenue only gives the revenue text, and both give "actual / revenue". The separator is
	 * skipped when the actual text is empty.
	 */
	private String getCategoryName(I18n i18n, ExpenseCategory expenseCategory, Map<String, Set<ReportExpenseEntry>> revenueEntries, Map<String, Set<ReportExpenseEntry>> actualExpenseEntries) {
		String categoryName = !actualExpenseEntries.isEmpty() ? i18n.getText(expenseCategory.getKey()) : "";
		if (!revenueEntries.isEmpty()) {
			if (StringUtils.isNotEmpty(categoryName)) {
				categoryName = categoryName + " / ";
			}
			categoryName = categoryName + i18n.getText(expenseCategory.getRevenueKey());
		}
		return categoryName;
	}

	/**
	 * Types from both maps are merged into one set sorted by COLLATOR, so a type present on either
	 * side gets a row group. Both sides of a type start on the same row and fill their own
	 * columns.
	 */
	private void writeCategoryExpenses(Sheet mainSheet, Row categoryRow, LocalDate from, LocalDate to, String category, Map<String, Set<ReportExpenseEntry>> consultingExpenseEntries, Map<String, Set<ReportExpenseEntry>> actualExpenseEntries, boolean canSeeActualData) {
		Row typeRow = categoryRow;
		SortedSet<String> categoryTypes = newTreeSet(COLLATOR);
		categoryTypes.addAll(consultingExpenseEntries.keySet());
		categoryTypes.addAll(actualExpenseEntries.keySet());

		Iterator<String> expenseTypeIterator = categoryTypes.iterator();
		while (expenseTypeIterator.hasNext()) {
			String expenseType = expenseTypeIterator.next();

			if (mapContainsKey(consultingExpenseEntries, expenseType) || mapContainsKey(actualExpenseEntries, expenseType)) {
				writeTypeExpenses(mainSheet, typeRow, REVENUE_FIRST_COLUMN, from, to, category, expenseType, consultingExpenseEntries.get(expenseType), true);
				writeTypeExpenses(mainSheet, typeRow, ACTUAL_FIRST_COLUMN, from, to, category, expenseType, actualExpenseEntries.get(expenseType), canSeeActualData);

				// A fresh row is taken only when more types remain; e.g. type A with three revenue
				// entries and one actual entry fills rows r to r+2, and type B starts at r+3.
				if (expenseTypeIterator.hasNext()) {
					typeRow = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
				}
			}
		}
	}

	/**
	 * Does nothing for a null set. In detail mode it writes one row per entry starting at row;
	 * otherwise it writes a single row with summed effort, overtime and cost.
	 */
	private void writeTypeExpenses(Sheet sheet, Row row, int column, LocalDate from, LocalDate to, String category, String type, Set<ReportExpenseEntry> expenditures,
	                               boolean canSeeSensibleData) {
		if (expenditures == null) {
			return;
		}
		// The set is copied to a list for indexed access; row order follows the set's iteration
		// order.
		List<ReportExpenseEntry> expendituresAsList = Lists.newArrayList(expenditures);
		BigDecimal roleCost = ZERO;
		BigDecimal roleEffort = ZERO;
		BigDecimal roleOTEffort = ZERO;
		for (int i = 0; i < expenditures.size(); i++) {
			ReportExpenseEntry expenditure = expendituresAsList.get(i);
			if (canSeeSensibleData) {
				aCell(row, FROM_COLUMN).withValue(from).withStyle(dateFormat()).build();
				aCell(row, TO_COLUMN).withValue(to).withStyle(dateFormat()).build();
				aCell(row, CATEGORY_COLUMN).withValue(category).withStyle(centerAligned()).build();
				aCell(row, TYPE_COLUMN).withValue(type).withStyle(centerAligned()).build();
				aCell(row, column).withValue(expenditure.name);

				int j = 1;
				createCellFor(row, column + j++, expenditure.getWage(), numberFormat());
				createCellFor(row, column + j++, expenditure.hasEffort ? expenditure.getEffort() : null, amountFormat());
				createCellFor(row, column + j++, expenditure.hasOtEffort ? expenditure.getOtEffort() : null, amountFormat());
				// Written without build(), which only returns the cell.
				aCell(row, column + j).withValue(expenditure.getTotalCost()).withStyle(amountFormat());
				// The row only advances between entries, so no empty row is left after the last
				// one.
				if (i < expenditures.size() - 1) {
					// Rows already appended by the other side of this type are reused, so both
					// sides fill the same rows instead of stacking below each other.
					if (row.getRowNum() < sheet.getLastRowNum()) {
						row = sheet.getRow(row.getRowNum()+1);
					} else {
						row = sheet.createRow(sheet.getLastRowNum() + 1);
					}
				}
			} else {
				// Entries without effort or overtime add zero to the sums.
				roleCost = roleCost.add(expenditure.getTotalCost());
				roleEffort = roleEffort.add(expenditure.hasEffort ? expenditure.getEffort() : BigDecimal.ZERO);
				roleOTEffort = roleOTEffort.add(expenditure.hasOtEffort ? expenditure.getOtEffort() : BigDecimal.ZERO);
			}
		}
		// The summary is written on the starting row, as a single line per type.
		if (!canSeeSensibleData) {
			aCell(row, FROM_COLUMN).withValue(from).withStyle(dateFormat()).build();
			aCell(row, TO_COLUMN).withValue(to).withStyle(dateFormat()).build();
			aCell(row, CATEGORY_COLUMN).withValue(category).withStyle(centerAligned()).build();
			aCell(row, TYPE_COLUMN).withValue(type).withStyle(centerAligned()).build();
			// The name is blank and the wage is left empty, since a sum over several entries has
			// no single wage.
			aCell(row, column).withValue("");

			int j = 1;
			createCellFor(row, column + j++, null, numberFormat());
			createCellFor(row, column + j++, roleEffort, amountFormat());
			createCellFor(row, column + j++, roleOTEffort, amountFormat());
			// Written without build(), which only returns the cell.
			aCell(row, column + j).withValue(roleCost).withStyle(amountFormat());
		}
	}

	@Override
	protected void writeReportParameters(Sheet reportParametersSheet, Row row, ProfitabilityReportParametersEntry params, ProfitabilityReportEntry reportEntry, CommonI18nHelper i18n, TempoTeamRoles teamRoles) {
		// The parameters sheet is filled by the parameters entry itself, using the shared header
		// style.
		params.exportToExcel(row, parametersHeaderStyle(), i18n, teamRoles);
	}

}
