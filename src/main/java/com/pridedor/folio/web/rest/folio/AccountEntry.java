/*
 * JAXB-bound account value: a key in the inherited value field plus an optional display name and
 * numeric id. It can be turned into an option entry.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.web.rest.OptionEntry;
import com.pridedor.folio.web.rest.ValueEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AccountEntry extends ValueEntry {

    @XmlElement
    public Integer id;

    @XmlElement
    public String name;

    public static AccountEntry createAccountEntry(String key, String name, Integer id) {
        AccountEntry entry = new AccountEntry();
        entry.value = key;
        entry.name = name;
        entry.id = id;
        return entry;
    }

    /**
     * Key-only form: name and id stay null, so asOption yields an option whose name is null.
     */
    public static AccountEntry createAccountEntry(String key) {
        AccountEntry entry = new AccountEntry();
        entry.value = key;
        entry.name = null;
        entry.id = null;
        return entry;
    }

    @Override
    public OptionEntry asOption() {
        return new OptionEntry(name, value);
    }
}
