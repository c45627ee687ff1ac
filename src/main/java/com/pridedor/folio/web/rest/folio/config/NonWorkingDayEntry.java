/*
 * JAXB REST payload for one non-working day: an id and its date string.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class NonWorkingDayEntry extends RestTemplate
{
    @XmlElement
    public Long id;

    @XmlElement
    public String value;

    public NonWorkingDayEntry(Long id, String date)
    {
        this.id = id;
        // The date string is exposed under the element name value.
        this.value = date;
    }
}
