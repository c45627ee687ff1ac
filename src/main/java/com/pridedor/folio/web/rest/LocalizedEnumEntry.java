/*
 * Serializable pair of an enum constant's name and its translated label. It does not extend
 * RestTemplate, so equality is defined by hand over both fields.
 */
package com.pridedor.folio.web.rest;

import com.pridedor.folio.model.utils.LocalizedEnum;
import com.pridedor.folio.util.I18n;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@XmlRootElement
public class LocalizedEnumEntry {

    @XmlElement
    public String name;

    @XmlElement
    public String displayName;

    @SuppressWarnings("UnusedDeclaration")
    private LocalizedEnumEntry() {/*ntd*/}

    private LocalizedEnumEntry(String name) {
        this.name = name;
    }

    /**
     * Name-only form that leaves displayName null, so it does not equal an entry built from the
     * same constant with a label. A null name gives null.
     */
    public static LocalizedEnumEntry create(String name) {
        return name != null ? new LocalizedEnumEntry(name) : null;
    }

    /**
     * Translates the constant's key through i18n, so i18n must be non-null whenever prototype is.
     */
    public static LocalizedEnumEntry create(LocalizedEnum prototype, I18n i18n) {
        if (prototype == null) return null;

        LocalizedEnumEntry entry = new LocalizedEnumEntry(prototype.name());
        entry.displayName = i18n.getText(prototype.getKey());
        return entry;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) { return false; }
        if (obj == this) { return true; }
        if (!(obj instanceof LocalizedEnumEntry)) {return false;}
        LocalizedEnumEntry entry = (LocalizedEnumEntry)obj;
        return new EqualsBuilder().
            append(name, entry.name).
            append(displayName, entry.displayName).
            isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so entries that are equal also have equal hashes.
        return new HashCodeBuilder(31, 3).
            append(name).
            append(displayName).
            toHashCode();
    }

}
