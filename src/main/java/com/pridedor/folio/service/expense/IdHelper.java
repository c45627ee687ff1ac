/*
 * Derives a string id from a label's hashCode; titles are first prefixed with "@@", so a title and
 * a plain name with the same text hash different strings.
 */
package com.pridedor.folio.service.expense;

import com.pridedor.folio.global.AbstractLoggable;

import org.springframework.stereotype.Service;

@Service
public class IdHelper extends AbstractLoggable {
    public static final String TITLE_ID_PREFIX = "@@";

    public String generateIdFromName(String label, boolean nameIsTitle) {
        return String.valueOf(nameIsTitle ? (TITLE_ID_PREFIX + label).hashCode() : label.hashCode());
    }
}
