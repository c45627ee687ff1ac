/*
 * JAXB-bound wrapper that carries a single integer count in REST replies and is built through the
 * of factory.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CountEntry extends RestTemplate {

    @XmlElement
    public int count;

    public static CountEntry of(int count) {
        CountEntry countEntry = new CountEntry();
        countEntry.count = count;
        return countEntry;
    }
}
