/*
 * Writes the workload report into a new Excel sheet: a localized header row, then one row per
 * member of each role in each period, with a blank separator row between periods. Row placement is
 * chained, since each writer leaves an empty trailing row that the next role or period reuses, and
 * positions are read back from the sheet's last row number. The overdue pair of columns appears
 * only when requested, and member rows check the header to know whether to fill it. A second
 * method lists the request parameters on the parameters sheet it is given, one label and value per
 * row.
 */
package com.pridedor.folio.service.report.workload;

import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.poi.CellStyleBuilder;
import com.pridedor.folio.model.poi.FontBuilder;
import com.pridedor.folio.model.team.TempoTeamRoles;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.service.report.AbstractExcelReportExporter;
import com.pridedor.folio.web.rest.folio.CustomFieldFiltersEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadMemberEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadParameterEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadPeriodEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadReportEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadRoleEntry;
import com.pridedor.folio.web.rest.folio.report.workload.WorkloadTeamEntry;
import com.pridedor.team.api.role.TeamRole;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.joda.time.LocalDate;
import org.springframework.stereotype.Service;

import static com.pridedor.folio.model.poi.CellBuilder.aCell;

@Service
public class WorkloadReportExcelExporterImpl extends AbstractExcelReportExporter<WorkloadParameterEntry, WorkloadReportEntry> implements WorkloadReportExcelExporter {

    /**
     * Loop bound for column sizing. The column constants below index the same cells that the
     * header row labels, 0 through 12.
     */
    private static final int NUMBER_OF_COLUMNS = 12;
    public static final int FROM_COLUMN = 0;
    public static final int TO_COLUMN = 1;
    public static final int TITLE_COLUMN = 2;
    public static final int MEMBER_COLUMN = 3;
    public static final int MAX_EFFORT_COLUMN = 4;
    public static final int WORKLOAD_COLUMN = 5;
    public static final int AVAILABILITY_COLUMN = 6;
    public static final int ISSUE_COUNT_COLUMN = 7;
    public static final int ISSUE_COLUMN = 8;
    public static final int AT_RISK_COUNT_COLUMN = 9;
    public static final int AT_RISK_COLUMN = 10;
    public static final int OVERDUE_COUNT_COLUMN = 11;
    public static final int OVERDUE_COLUMN = 12;
    @Override
    public void exportReport(FolioUser user, IFolio folio, WorkloadParameterEntry reportParameters, WorkloadReportEntry reportData, Workbook workbook,
                             boolean canSeeSensibleData, TempoTeamRoles roles) {
        CommonI18nHelper labels = getI18nHelper(user, folio);

        Sheet mainSheet = workbook.createSheet(labels.get(Labels.WORKLOAD_REPORT));
        CellStyleBuilder firstHeaderStyle = CellStyleBuilder.aStyle(workbook)
                .withFont(FontBuilder.aFont(workbook).bold().ofSize(12))
                .withAlignmentCenter();

        Row headerRow = mainSheet.createRow(0);
        aCell(headerRow, 0).withValue(labels.get(Labels.FROM)).withStyle(firstHeaderStyle).build();
        aCell(headerRow, 1).withValue(labels.get(Labels.TO)).withStyle(firstHeaderStyle).build();
        aCell(headerRow, 2).withValue(labels.get(Labels.ROLE)).withStyle(firstHeaderStyle).build();
        aCell(headerRow, 3).withValue(labels.get(Labels.NAME)).withStyle(firstHeaderStyle).build();
        aCell(headerRow, 4).withValue(labels.get(Labels.CAPACITY)).withStyle(firstHeaderStyle).build();
        aCell(headerRow, 5).withValue(labels.get(Labels.ASSIGNED)).withStyle(firstHeaderStyle).build();
        aCell(headerRow, 6).withValue(labels.get(Labels.AVAILABLE)).withStyle(firstHeaderStyle).build();

        aCell(headerRow, 7).withValue(labels.get(Labels.ISSUES)).withStyle(firstHeaderStyle).build();
        aCell(headerRow, 8).withValue(labels.get(Labels.ISSUE_KEY)).withStyle(firstHeaderStyle).build();

        aCell(headerRow, 9).withValue(labels.get(Labels.AT_RISK)).withStyle(firstHeaderStyle).build();
        aCell(headerRow, 10).withValue(labels.get(Labels.ISSUE_KEY)).withStyle(firstHeaderStyle).build();

        // Cell 11 of this header row is what setRowContent later tests, so this flag alone decides
        // whether the overdue data columns are filled.
        if (reportParameters.showOverdue) {
            aCell(headerRow, 11).withValue(labels.get(Labels.OVERDUE)).withStyle(firstHeaderStyle).build();
            aCell(headerRow, 12).withValue(labels.get(Labels.ISSUE_KEY)).withStyle(firstHeaderStyle).build();
        }

        int currentPeriodRowIndex = 1;
        for (WorkloadPeriodEntry period : reportData.periods) {
            Row row = mainSheet.createRow(currentPeriodRowIndex);
            // Dates are parsed from the period's display strings by the inherited datePickerHelper
            // and repeated on every member row of the period.
            LocalDate from = datePickerHelper.parseToDate(period.displayFrom);
            LocalDate to = datePickerHelper.parseToDate(period.displayTo);
            addRoleRows(period.team, mainSheet, row, from, to);
            // The last member already left an empty trailing row, and this creates one more after
            // it where the next period starts, so the trailing row stays blank as a separator. For
            // example, a period with two members fills rows 1 and 2, row 3 stays blank and the
            // next period starts on row 4.
            mainSheet.createRow(mainSheet.getLastRowNum() + 1);
            currentPeriodRowIndex = mainSheet.getLastRowNum();
        }


        // Size columns
        for (int i = 0; i < NUMBER_OF_COLUMNS; i++) {
            // Auto-sizes columns 0 to 11 except the comma-joined key lists in 8 and 10, which keep
            // their default width.
            if (i != ISSUE_COLUMN && i != AT_RISK_COLUMN && i != OVERDUE_COLUMN) {
                mainSheet.autoSizeColumn(i);
            }
        }

    }


    private void addRoleRows(WorkloadTeamEntry team, Sheet mainSheet, Row row, LocalDate from, LocalDate to) {
        addRoleRows(team.roles, mainSheet, row, from, to);
    }

    /**
     * Roles are written in the set's iteration order, and the first role fills the row the period
     * created.
     */
    private void addRoleRows(Set<WorkloadRoleEntry> roles, Sheet mainSheet, Row row, LocalDate from, LocalDate to) {
        Row titleRow = row;
        for (WorkloadRoleEntry role : roles) {
            addMemberRows(role.members, mainSheet, titleRow, from, to, role.name);
            // Picks up the empty row addMemberRows left, so the next role continues without a gap.
            // A role with no members leaves that row untouched for the next role.
            titleRow = mainSheet.getRow(mainSheet.getLastRowNum());
        }
    }

    /**
     * Each member fills the current row, then a new row is created past the sheet's last row, so
     * on return the last row is empty and ready for the caller. With no members nothing is written
     * or created.
     */
    private void addMemberRows(Set<WorkloadMemberEntry> members, Sheet mainSheet, Row row, LocalDate from, LocalDate to, String title) {
        for (WorkloadEntry member : members) {
            setRowContent(row, from, to, title, member);
            row = mainSheet.createRow(mainSheet.getLastRowNum() + 1);
        }
    }

    /**
     * A null member writes nothing, and the title column repeats the role name on every member
     * row.
     */
    private void setRowContent(Row row, LocalDate from, LocalDate to, String title, WorkloadEntry member) {
        if (member != null) {
            aCell(row, FROM_COLUMN).withValue(from).withStyle(dateFormat()).build();
            aCell(row, TO_COLUMN).withValue(to).withStyle(dateFormat()).build();
            aCell(row, TITLE_COLUMN).withValue(title).build();
            // Without a user the name cell stays unset while the figures are still written.
            if (member.user != null) {
                aCell(row, MEMBER_COLUMN).withValue(member.user.displayName).build();
            }
            aCell(row, MAX_EFFORT_COLUMN).withValue(member.getMaxEffort()).build();
            aCell(row, WORKLOAD_COLUMN).withValue(member.getWorkload()).build();
            aCell(row, AVAILABILITY_COLUMN).withValue(member.getAvailability()).build();

            // Each key set appears twice: first its size as a count, then its keys sorted and
            // joined.
            aCell(row, ISSUE_COUNT_COLUMN).withValue(member.issueKeys.size()).build();
            aCell(row, ISSUE_COLUMN).withValue(convertToString(member.issueKeys)).build();
            aCell(row, AT_RISK_COUNT_COLUMN).withValue(member.atRiskIssueKeys.size()).build();
            aCell(row, AT_RISK_COLUMN).withValue(convertToString(member.atRiskIssueKeys)).build();

            // Overdue cells follow this sheet's own header row, which has them only when requested.
            if (row.getSheet().getRow(0).getCell(OVERDUE_COUNT_COLUMN) != null) {
                aCell(row, OVERDUE_COUNT_COLUMN).withValue(member.overdueIssueKeys.size()).build();
                aCell(row, OVERDUE_COLUMN).withValue(convertToString(member.overdueIssueKeys)).build();
            }

        }
    }

    /**
     * Sorts keys in natural string order and joins them with commas and no spaces. For example,
     * {"PRJ-2", "PRJ-10"} gives "PRJ-10,PRJ-2" because comparison goes character by character. An
     * empty set gives an empty string.
     */
    private String convertToString(Set<String> keys) {
        StringBuilder builder = new StringBuilder();
        Set<String> sortedKeys = new TreeSet<>(keys);
        String delimiter = "";
        for (String key : sortedKeys) {
            builder.append(delimiter);
            builder.append(key);
            delimiter = ",";
        }
        return builder.toString();
    }


    /**
     * Writes label and value pairs, starting with a new row created at the index of the given row.
     * The counter i always holds the next free index.
     */
    @Override
    protected void writeReportParameters(Sheet reportParametersSheet, Row row, WorkloadParameterEntry reportParameters, WorkloadReportEntry reportData, CommonI18nHelper labels, TempoTeamRoles roles) {
        int i = row.getRowNum();
        String YES = labels.get(Labels.YES);
        String NO = labels.get(Labels.NO);
        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get(Labels.FROM)).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(reportParameters.from).build();

        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get(Labels.TO)).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(reportParameters.to).build();

        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get(Labels.DISPLAY_RESULTS_BY)).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(labels.getText(reportParameters.frequency.getKey())).build();

        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get(Labels.ACCOUNT)).withStyle(parametersHeaderStyle()).build();
        // A missing account shows as an empty value.
        aCell(row, 1).withValue(reportParameters.account != null ? reportParameters.account.name : "").build();

        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get(Labels.LABEL)).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(reportParameters.label).build();

        // A row is opened before the loop, and each custom field fills it and opens the next. The
        // overdue line below therefore lands on the pending row, directly after the last filter,
        // or on this row when there are no filters.
        row = reportParametersSheet.createRow(i++);
        Map<String, String> valueByCustomField = CustomFieldFiltersEntry.getDisplayValueByCustomFieldName(reportParameters.customFieldFilters);
        for (Map.Entry<String, String> entry : valueByCustomField.entrySet()) {
            String customFieldName = entry.getKey();
            String value = entry.getValue();
            aCell(row, 0).withValue(customFieldName).withStyle(parametersHeaderStyle()).build();
            aCell(row, 1).withValue(value).build();
            row = reportParametersSheet.createRow(i++);
        }

        aCell(row, 0).withValue(labels.get(Labels.OVERDUE)).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(reportParameters.showOverdue ? YES : NO).build();

        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get(Labels.UNASSIGNED)).withStyle(parametersHeaderStyle()).build();
        aCell(row, 1).withValue(reportParameters.showUnassigned ? YES : NO).build();

        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get(Labels.ROLE)).withStyle(parametersHeaderStyle()).build();
        // The role label shares its row with the first known role name, and later names go one per
        // row beneath it. Ids that the roles lookup does not know are skipped.
        for (Integer roleId : reportParameters.roles) {
            TeamRole role = roles.getTeamRoleAsParam(roleId);
            if (role != null) {
                aCell(row, 1).withValue(roles.getTeamRole(roleId).getName()).build();
                row = reportParametersSheet.createRow(i++);
            }
        }

        // When any role was listed, the row opened after the last role stays blank and the members
        // label lands below it. Otherwise the members label directly follows the role label.
        row = reportParametersSheet.createRow(i++);
        aCell(row, 0).withValue(labels.get(Labels.MEMBERS)).withStyle(parametersHeaderStyle()).build();
        // Member names use the same layout as roles, with the first name beside the label.
        for (String member : reportParameters.memberDisplayNames) {
            aCell(row, 1).withValue(member).build();
            row = reportParametersSheet.createRow(i++);
        }
    }
}
