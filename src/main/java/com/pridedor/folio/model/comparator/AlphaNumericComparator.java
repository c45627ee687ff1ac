package com.pridedor.folio.model.comparator;

import com.pridedor.folio.util.CollectionUtils;

import java.util.Comparator;

/**
 * A Comparator which sorts Strings in Alphanumeric manner.
 * Please refer {@link CollectionUtils#compareAlphanumeric(String, String)} for more details.
 */
public class AlphaNumericComparator implements Comparator<String> {
    /**
     * Delegates so that embedded numbers compare by value rather than character by character.
     */
    @Override
    public int compare(String s1, String s2) {
        return CollectionUtils.compareAlphanumeric(s1, s2);
    }
}
