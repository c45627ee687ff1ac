/*
 * Creates a new font in the workbook, sets bold, size and color on it through chained calls, and
 * build returns that same font for CellStyleBuilder.withFont.
 */
package com.pridedor.folio.model.poi;

import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;

public class FontBuilder {

    private final Font font;

    private FontBuilder(Workbook workbook) {
        this.font = workbook.createFont();
    }

    public static FontBuilder aFont(Workbook workbook) {
        return new FontBuilder(workbook);
    }

    public FontBuilder bold() {
        this.font.setBold(true);
        return this;
    }

    public FontBuilder ofSize(int points) {
        // The cast keeps 16 bits, so sizes above 32767 wrap to negative values.
        this.font.setFontHeightInPoints((short) points);
        return this;
    }

    public FontBuilder withColor(short color) {
        this.font.setColor(color);
        return this;
    }

    public Font build() {
        return this.font;
    }
}
