package com.pridedor.folio.util;

import com.google.common.collect.Lists;

import java.text.Collator;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers for collections, the pipe-separated lists stored in single columns, and the
 * locale-aware ordering of names.
 */
public final class CollectionUtils {

    /**
     * Orders text as people read it in the default locale, rather than by character code.
     */
    public static final Collator COLLATOR = Collator.getInstance();

    /**
     * StringUtils.split treats adjacent pipes as one, so "a||b" reads back as [a, b] and empty
     * items are never kept.
     */
    private static final String PIPE = "|";

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    public static boolean contains(Collection<?> collection, Object element) {
        return collection != null && collection.contains(element);
    }

    /**
     * Compares with {@link #COLLATOR}; nulls sort first.
     */
    public static int compareWithCollation(String s1, String s2) {
        // Two nulls compare equal; a single null sorts before any text.
        if (s1 == null) {
            return s2 == null ? 0 : -1;
        }
        if (s2 == null) {
            return 1;
        }
        return COLLATOR.compare(s1, s2);
    }

    /**
     * Compares runs of digits by their numeric value and the text between them with
     * {@link #COLLATOR}, so "Item 9" comes before "Item 10". Nulls sort first.
     */
    public static int compareAlphanumeric(String s1, String s2) {
        // A null on either side falls back to the null-first order of compareWithCollation.
        if (s1 == null || s2 == null) {
            return compareWithCollation(s1, s2);
        }
        int i1 = 0;
        int i2 = 0;
        // Both strings are walked chunk by chunk, a chunk being a run of digits or a run of
        // non-digits; the loop stops as soon as either string runs out.
        while (i1 < s1.length() && i2 < s2.length()) {
            String chunk1 = chunkAt(s1, i1);
            String chunk2 = chunkAt(s2, i2);
            i1 += chunk1.length();
            i2 += chunk2.length();
            int result;
            if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
                // BigInteger keeps digit runs longer than a long comparable by value; "007" and
                // "7" compare equal.
                result = new java.math.BigInteger(chunk1).compareTo(new java.math.BigInteger(chunk2));
            } else {
                result = COLLATOR.compare(chunk1, chunk2);
            }
            if (result != 0) {
                return result;
            }
        }
        // With every compared chunk equal, the string with more left over sorts after: "Item"
        // before "Item 2". The result is a length difference, not just -1, 0 or 1.
        return (s1.length() - i1) - (s2.length() - i2);
    }

    /**
     * start must lie inside the string, so the chunk always has at least one character.
     */
    private static String chunkAt(String s, int start) {
        boolean digits = Character.isDigit(s.charAt(start));
        int end = start + 1;
        while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
            end++;
        }
        return s.substring(start, end);
    }

    /**
     * A sorted list of the texts, by {@link #compareWithCollation(String, String)}.
     */
    public static List<String> sortedCopy(Collection<String> texts) {
        // The input is copied and left unchanged; null items are kept and sort first.
        List<String> sorted = Lists.newArrayList(texts);
        Collections.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return compareWithCollation(s1, s2);
            }
        });
        return sorted;
    }

    /**
     * "a|b|c" gives [a, b, c]; null or blank gives an empty list.
     */
    public static List<String> pipeSeparatedStringToArray(String value) {
        if (StringUtils.isBlank(value)) {
            return Lists.newArrayList();
        }
        // Items are not trimmed here; only empty items between pipes are dropped.
        return Lists.newArrayList(StringUtils.split(value, PIPE));
    }

    /**
     * "1|2" gives [1, 2]; blank gives an empty list; null (nothing stored) gives null, the inverse of joining null.
     */
    public static List<Long> pipeSeparatedLongToArray(String value) {
        if (value == null) {
            return null;
        }
        List<Long> longs = Lists.newArrayList();
        for (String item : pipeSeparatedStringToArray(value)) {
            // Each item is trimmed, so "1| 2" works; any item that is not a whole number throws
            // NumberFormatException.
            longs.add(Long.valueOf(item.trim()));
        }
        return longs;
    }

    /**
     * [a, b, c] gives "a|b|c"; null gives null.
     */
    public static String listToPipeSeparatedString(Collection<?> values) {
        // An empty collection gives "", which reads back as an empty list; StringUtils.join writes
        // null items as empty text.
        return values == null ? null : StringUtils.join(values, PIPE);
    }
}
