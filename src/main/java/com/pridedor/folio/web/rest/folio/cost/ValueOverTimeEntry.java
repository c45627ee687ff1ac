/*
 * Wraps a list of cost entries for serialization; the constructor keeps the given list itself, so
 * later changes to that list show in the output.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.forecast.CostEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ValueOverTimeEntry extends RestTemplate {

    @XmlElement
    private List<CostEntry> values;

    public ValueOverTimeEntry(List<CostEntry> valueOverTime) {
        this.values = valueOverTime;
    }
}
