/*
 * Builds one spreadsheet cell per builder through a fluent chain. aCell adds the cell to the row
 * straight away, and each withValue or withStyle call changes that cell and returns the same
 * builder. build returns the finished cell. A style can be passed in ready-made, or as a
 * CellStyleBuilder that is built at the moment it is passed.
 */
package com.pridedor.folio.model.poi;

import java.math.BigDecimal;
import java.util.Calendar;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.joda.time.LocalDate;

/**
 * Fluent wrapper that creates one cell at once and sets its value and style straight away. Each call
 * writes to that same cell, so the last value set wins.
 */
public class CellBuilder {

    private Cell cell;

    private CellBuilder(Row row, int index) {
        // The cell is attached to the row here, so it is in the sheet even if build is never
        // called.
        cell = row.createCell(index);
    }

    public static CellBuilder aCell(Row row, int index) {
        return new CellBuilder(row, index);
    }

    public Cell build() {
        return cell;
    }

    public CellBuilder withValue(String value) {
        cell.setCellValue(value);
        return this;
    }

    public CellBuilder withValue(LocalDate value) {
        // A null date throws here, unlike the BigDecimal overload. Joda converts the date to
        // midnight in the JVM default time zone.
        cell.setCellValue(value.toDate());
        return this;
    }

    public CellBuilder withValue(double value) {
        cell.setCellValue(value);
        return this;
    }

    public CellBuilder withValue(BigDecimal value) {
        // A null amount leaves the cell's current value as it is, so a fresh cell stays blank.
        if (value != null) {
            cell.setCellValue(value.doubleValue());
        }
        return this;
    }

    public CellBuilder withValue(boolean value) {
        cell.setCellValue(value);
        return this;
    }

    public CellBuilder withValue(Calendar value) {
        cell.setCellValue(value);
        return this;
    }

    public CellBuilder withValue(RichTextString value) {
        cell.setCellValue(value);
        return this;
    }

    public CellBuilder withStyle(CellStyleBuilder cellStyleBuilder) {
        // The style is the builder's live object, so later changes made through that builder still
        // show on this cell.
        return withStyle(cellStyleBuilder.build());
    }

    public CellBuilder withStyle(CellStyle cellStyle) {
        cell.setCellStyle(cellStyle);
        return this;
    }
}
