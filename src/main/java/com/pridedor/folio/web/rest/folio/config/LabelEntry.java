/*
 * JAXB REST payload for a single label, comparable so that labels can be sorted or kept in sorted
 * collections.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class LabelEntry extends RestTemplate implements Comparable<LabelEntry>
{

    @XmlElement
    public String label;

    public LabelEntry()
    {
    }

    public LabelEntry(String label)
    {
        this.label = label;
    }

    /**
     * If this label is null the result is -1, whatever the other holds. Otherwise a null other
     * label gives 1, and String.compareTo orders case-sensitively, so "Zeta" precedes "alpha"
     * because 'Z' (90) is below 'a' (97).
     */
    public int compareTo(LabelEntry labelEntry)
    {
        if (label == null)
        {
            return -1;
        }
        if (labelEntry.label == null)
        {
            return 1;
        }
        return label.compareTo(labelEntry.label);
    }
}
