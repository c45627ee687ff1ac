/*
 * HTML entity strings for escaping characters, plus a non-breaking space for blanks.
 */
package com.pridedor.folio.util;

public interface HtmlEntities {
    String AMPERSAND = "&amp;";
    String DOUBLE_QUOTE = "&quot;";
    String GREATER_THAN = "&gt;";
    String LESS_THAN = "&lt;";
    String SINGLE_QUOTE = "&#39;";
    String BLANK = "&nbsp;";
}
