/*
 * Holds a fixed palette of hex color strings and hands them out by index, wrapping around so any
 * non-negative index maps to a color. Instances come only from the two factory methods.
 */
package com.pridedor.folio.util.color;

public class ColorScale {

    private String[] scale;

    private ColorScale(String[] scale) {
        this.scale = scale;
    }

    public static ColorScale colorScale15() {
        return new ColorScale(new String[]{
            "#79AED2",
            "#FF8B26",
            "#81C681",
            "#FFCB66",
            "#BFA4D8",
            "#BA9A93",
            "#677D3E",
            "#B3B3B3",
            "#D7D87B",
            "#74D8E3",
            "#969192",
            "#8D7884",
            "#FF9B7D",
            "#FEDB74",
            "#666666"});
    }

    public static ColorScale monochrome4() {
        return new ColorScale(new String[]{
            "#14892C",
            "#43A557",
            "#72C182",
            "#A2DDAE"});
    }

    public String getColor(int index) {
        // The modulo wraps the index: with 15 colors, index 16 gives "#FF8B26". A negative index
        // leaves a negative remainder and throws ArrayIndexOutOfBoundsException.
        return scale[index % scale.length];
    }
}
