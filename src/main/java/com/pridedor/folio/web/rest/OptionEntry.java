/*
 * Label and value pair for selectable options, with a comparator that sorts by label.
 */
package com.pridedor.folio.web.rest;

import com.pridedor.folio.util.CollectionUtils;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class OptionEntry extends RestTemplate {

    @XmlElement
    public String label;

    @XmlElement
    public String value;

    public OptionEntry() { }

    /**
     * Uses the value as its own label.
     */
    public OptionEntry(String value) {
        this(value, value);
    }

    public OptionEntry(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Null entries sort before all others, and two nulls compare as equal. Non-null entries are
     * ordered by comparing their labels with CollectionUtils.compareWithCollation.
     */
    public static Comparator<OptionEntry> byAlphabeticalLabels() {
        return new Comparator<OptionEntry>() {
            @Override
            public int compare(OptionEntry optionEntry1, OptionEntry optionEntry2) {
                if (optionEntry1 ==null) return optionEntry2 ==null ? 0 : -1;
                if (optionEntry2 ==null) return 1;
                return CollectionUtils.compareWithCollation(optionEntry1.label, optionEntry2.label);
            }
        };
    }
}
