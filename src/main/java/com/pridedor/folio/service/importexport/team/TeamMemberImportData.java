/*
 * Collects one member's import rows into three lists according to which columns each row fills, so
 * a single row can sit in several lists. The bulk rejected, imported and isValid methods all walk
 * the concatenation of those lists, and getters hand out copies.
 */
package com.pridedor.folio.service.importexport.team;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.ExpenditureImportRow;
import com.pridedor.folio.web.rest.folio.ImportRow;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;

import java.util.List;

public class TeamMemberImportData {

    private final String member;
    private List<ImportRow> wagesRows = Lists.newArrayList();
    private List<ImportRow> allocationRows = Lists.newArrayList();
    private List<ImportRow> workedHoursRows = Lists.newArrayList();

    public TeamMemberImportData(String member) {
        this.member = member;
    }

    public void addDataRow(ExpenditureImportRow dataRow) {
        // A row with a null member throws NullPointerException here, because equals is called on
        // the row's member.
        if (!dataRow.getMember().equals(member)) {
            throw new IllegalArgumentException("Should contain only data for member '" + member + "'");
        }

        // For example, a row with both a wage and an effort is added to the wage list and to the
        // allocation list.
        if (dataRow.getWage() != null) {
            wagesRows.add(dataRow);
        }
        if (dataRow.getWeight() != null || dataRow.getEffort() != null) {
            allocationRows.add(dataRow);
        }
        if (dataRow.getWorkedHours() != null) {
            workedHoursRows.add(dataRow);
        }
    }

    /**
     * Duplicates are kept, so a row that sits in two lists is visited twice by the bulk methods.
     */
    private List<ImportRow> list() {
        List<ImportRow> importRows = Lists.newArrayList();
        importRows.addAll(wagesRows);
        importRows.addAll(allocationRows);
        importRows.addAll(workedHoursRows);
        return importRows;
    }

    public void rejected(ImportStatsEntry stats) {
        rejected(stats, "");
    }

    public void rejected(ImportStatsEntry stats, String errorMessage) {
        for (ImportRow importRow : list()) {
            importRow.rejected(stats, errorMessage);
        }
    }

    public void imported(ImportStatsEntry stats) {
        for (ImportRow importRow : list()) {
            importRow.imported(stats);
        }
    }

    public boolean isValid() {
        for (ImportRow row : list()) {
            if (!row.isValid()) {
                return false;
            }
        }
        return true;
    }

    public String getMember() {
        return member;
    }

    public boolean isUnassigned() {
        // The comparison is exact and case-sensitive.
        return "unassigned".equals(member);
    }

    public List<ImportRow> getWageData() {
        // Returns a copy, so callers that poll their copy leave this list unchanged.
        return Lists.newArrayList(wagesRows);
    }

    public List<ImportRow> getAllocationData() {
        return Lists.newArrayList(allocationRows);
    }

    public List<ImportRow> getWorkedHoursData() {
        return Lists.newArrayList(workedHoursRows);
    }

    public ExpenditureImportRow getMemberInfo() {
        // Any row contains the same info so peek the first one
        return (ExpenditureImportRow) wagesRows.get(0);
    }

    public ImportRow getFirstWageRow() {
        // Throws IndexOutOfBoundsException when the member has no wage rows.
        return wagesRows.get(0);
    }

    public ImportRow getFirstAllocationRow() {
        // Throws IndexOutOfBoundsException when the member has no allocation rows.
        return allocationRows.get(0);
    }

}
