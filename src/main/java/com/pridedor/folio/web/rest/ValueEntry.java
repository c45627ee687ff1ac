/*
 * Serializable single string value whose numeric constructors store toString(), so 2.5 becomes
 * "2.5" and 7 becomes "7". Unknown JSON properties are skipped on read, so a payload that has
 * extra fields such as displayValue still reads as a plain ValueEntry.
 */
package com.pridedor.folio.web.rest;

import com.pridedor.folio.util.CollectionUtils;

import java.util.Comparator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValueEntry extends RestTemplate {

    @XmlElement
    public String value;

    @SuppressWarnings("UnusedDeclaration")
    protected ValueEntry() {/*ntd*/}

    public ValueEntry(String value) {
        this.value = value;
    }

    /**
     * A null Double or Integer throws NullPointerException.
     */
    public ValueEntry(Double value) {
        this.value = value.toString();
    }

    public ValueEntry(Integer value) {
        this.value = value.toString();
    }

    public OptionEntry asOption() {
        return new OptionEntry(value);
    }

    /**
     * Nulls sort first. Other entries are ordered by comparing their values with
     * CollectionUtils.compareWithCollation, since this class has no label.
     */
    public static Comparator<ValueEntry> byAlphabeticalLabels() {
        return new Comparator<ValueEntry>() {
            @Override
            public int compare(ValueEntry valueEntry1, ValueEntry valueEntry2) {
                if (valueEntry1 == null) {
                    return valueEntry2 == null ? 0 : -1;
                }
                if (valueEntry2 == null) return 1;
                return CollectionUtils.compareWithCollation(valueEntry1.value, valueEntry2.value);
            }
        };
    }

}
