package com.pridedor.folio.model.comparator;

import com.pridedor.folio.util.CollectionUtils;

import java.util.Comparator;

/**
 * Orders texts alphabetically for the user's reading, by the default locale's collation; nulls
 * sort first.
 */
public class StringComparator implements Comparator<String> {

    /**
     * A new instance each call; it holds no state.
     */
    public static Comparator<String> byAlphabeticalOrder() {
        return new StringComparator();
    }

    @Override
    public int compare(String s1, String s2) {
        // Ordering follows the default locale, so it may differ between servers.
        return CollectionUtils.compareWithCollation(s1, s2);
    }
}
