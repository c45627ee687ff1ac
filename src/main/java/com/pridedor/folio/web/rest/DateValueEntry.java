/*
 * Value entry that also carries display text for a date, so that its option form shows that text
 * instead of the raw value.
 */
package com.pridedor.folio.web.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DateValueEntry extends ValueEntry {
    /**
     * text shown for the date; used as the option label
     */
    @XmlElement
    public String displayValue;

    public DateValueEntry(String displayValue, String value) {
        super(value);
        this.displayValue = displayValue;
    }

    @Override
    public OptionEntry asOption() {
        return new OptionEntry(displayValue, value);
    }
}
