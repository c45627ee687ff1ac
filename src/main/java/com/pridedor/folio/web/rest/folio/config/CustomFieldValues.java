/*
 * JAXB REST payload for one custom field: its id, name and style, and the values it offers in a
 * sorted set.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.google.common.collect.Sets;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.ValueEntry;

import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CustomFieldValues extends RestTemplate
{
    @XmlElement
    public String id;

    @XmlElement
    public String name;

    @XmlElement
    public CustomFieldStyle style;

    /**
     * The TreeSet is ordered by the alphabetical-label comparator, so values marshal in label
     * order, and two values that comparator ranks equal collapse into one.
     */
    @XmlElement
    public TreeSet<ValueEntry> values = Sets.newTreeSet(ValueEntry.byAlphabeticalLabels());
}
