/*
 * Creates one new cell style in the workbook for each builder and sets its format, font,
 * alignment, fill and border through chained calls. Date and number formats share the style's
 * single data format, so whichever format call comes last wins. build returns the live style, so
 * calls made on the builder after build still change the style that cells already use. Fonts come
 * from FontBuilder, and CellBuilder applies the finished style to cells.
 */
package com.pridedor.folio.model.poi;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Workbook;

public class CellStyleBuilder {

    public static final String DEFAULT_EXCEL_DATE_FORMAT = "mm/dd/yyyy";
    /**
     * Two decimals, so 3.14159 displays as 3.14. NUMBER_FORMAT keeps four decimals and shows
     * 3.1416.
     */
    public static final String AMOUNT_FORMAT = "0.00";
    public static final String NUMBER_FORMAT = "0.0000";

    private Workbook workbook;
    private CellStyle style;

    private CellStyleBuilder(Workbook workbook) {
        this.workbook = workbook;
        // Every builder adds a style to the workbook, even if build is never called.
        this.style = workbook.createCellStyle();
    }

    public static CellStyleBuilder aStyle(Workbook workbook) {
        return new CellStyleBuilder(workbook);
    }

    public static CellStyleBuilder aDateStyle(Workbook workbook) {
        return new CellStyleBuilder(workbook).withDefaultDateFormat();
    }

    public static CellStyleBuilder aDateStyle(Workbook workbook, String dateFormat) {
        return new CellStyleBuilder(workbook).withDateFormat(dateFormat);
    }

    public CellStyleBuilder withDateFormat(String dateFormat) {
        final CreationHelper creationHelper = workbook.getCreationHelper();
        // getFormat returns the index for this format string and adds the string to the workbook
        // if it is not there yet.
        style.setDataFormat(creationHelper.createDataFormat().getFormat(dateFormat));
        return this;
    }

    public CellStyleBuilder withAmountFormat() {
        return withNumberFormat(AMOUNT_FORMAT);
    }

    public CellStyleBuilder withNumberFormat() {
        return withNumberFormat(NUMBER_FORMAT);
    }

    public CellStyleBuilder withNumberFormat(String numberFormat) {
        // This takes its data format straight from the workbook, not through the CreationHelper,
        // but it still stores a format index the same way.
        final DataFormat dataFormat = workbook.createDataFormat();
        style.setDataFormat(dataFormat.getFormat(numberFormat));
        return this;
    }

    public CellStyleBuilder withDefaultDateFormat() {
        return withDateFormat(DEFAULT_EXCEL_DATE_FORMAT);
    }

    public CellStyleBuilder withFont(FontBuilder font) {
        this.style.setFont(font.build());
        return this;
    }

    public CellStyleBuilder withAlignmentLeft() {
        this.style.setAlignment(HorizontalAlignment.LEFT);
        return this;
    }

    public CellStyleBuilder withAlignmentCenter() {
        this.style.setAlignment(HorizontalAlignment.CENTER);
        return this;
    }

    public CellStyleBuilder withAlignmentRight() {
        this.style.setAlignment(HorizontalAlignment.RIGHT);
        return this;
    }

    /**
     * Sets a solid background fill. A null color fails when it is unboxed to short.
     */
    public CellStyleBuilder withFillColor(Short color) {
        // The solid pattern is needed here, because a fill foreground color does not show without
        // a fill pattern.
        this.style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        this.style.setFillForegroundColor(color);
        return this;
    }

    public CellStyleBuilder withTopBorderColor(final short color) {
        // Only the top edge gets a border, and it is always thin, whatever the color.
        this.style.setBorderTop(BorderStyle.THIN);
        this.style.setTopBorderColor(color);
        return this;
    }

    public CellStyle build() {
        return this.style;
    }
}
