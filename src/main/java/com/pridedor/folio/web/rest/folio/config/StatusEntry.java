/*
 * JAXB REST payload for a workflow status, holding an internal id, an external jiraId and a
 * display name. Equality and hashing use jiraId alone, while sorting orders by name and uses
 * jiraId only to break ties.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StatusEntry extends RestTemplate implements Comparable<StatusEntry>
{

    @XmlElement
    public Long id;

    @XmlElement
    public String jiraId;

    @XmlElement
    public String name;

    /**
     * No-arg constructor kept private for reflective instantiation only; code builds entries
     * through the public constructor.
     */
    @SuppressWarnings("unused")
    private StatusEntry()
    {
    }

    public StatusEntry(Long id, String jiraId, String name)
    {
        this.id = id;
        this.jiraId = jiraId;
        this.name = name;
    }

    /**
     * Compares only jiraId, ignoring id and name. Two entries whose jiraIds are both null count as
     * equal, and a null against a non-null jiraId counts as unequal in either order.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final StatusEntry other = (StatusEntry) obj;
        if ((jiraId == null) && (other.jiraId != null))
        {
            return false;
        }
        if ((jiraId != null) && (other.jiraId == null))
        {
            return false;
        }
        if (jiraId == null && other.jiraId == null)
        {
            return true;
        }
        return jiraId.equals(other.jiraId);
    }

    @Override
    public int hashCode()
    {
        // Hashes jiraId alone, matching equals; a null jiraId hashes to 0, so such entries all
        // share one bucket.
        return jiraId != null ? jiraId.hashCode() : 0;
    }

    /**
     * Orders by name ignoring case, falling back to jiraId when names tie. For example, "open"/"3"
     * against "Open"/"1" ties on name, and "3".compareTo("1") then gives a positive result. Both
     * entries need a non-null name, and a non-null jiraId on the tie path.
     */
    public int compareTo(StatusEntry statusEntry)
    {
        if (name.compareToIgnoreCase(statusEntry.name) == 0)
        {
            return jiraId.compareTo(statusEntry.jiraId);
        }
        else
        {
            return name.compareToIgnoreCase(statusEntry.name);
        }
    }

}
