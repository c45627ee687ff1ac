/*
 * Describes a Jira field by id and name for JSON output. The jiraField factory also derives
 * isProgressivelySafe from the id, and entries sort by name.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class JIRACustomFieldEntry extends RestTemplate implements Comparable<JIRACustomFieldEntry> {
    @XmlElement
    public String id;
    @XmlElement
    public String name;
    @XmlElement
    public boolean isProgressivelySafe;

    public static JIRACustomFieldEntry jiraField(String id, String name) {
        JIRACustomFieldEntry entry = new JIRACustomFieldEntry();
        entry.isProgressivelySafe = isProgressivelySafe(id);
        entry.name = name;
        entry.id = id;
        return entry;
    }

    /**
     * Ignores case: "KEY" or "TimeOriginalEstimate" gives true, while "summary" or null gives
     * false.
     */
    private static boolean isProgressivelySafe(String id) {
        return (id != null) && (
                id.equalsIgnoreCase("timeoriginalestimate") ||
                        id.equalsIgnoreCase("key")
        );
    }

    @Override
    public int compareTo(JIRACustomFieldEntry other) {
        // Uses plain String ordering, which is case-sensitive, so "Zeta" sorts before "alpha". The
        // id plays no part, so entries with the same name compare as equal.
        return name.compareTo(other.name);
    }
}
