/*
 * Sorts versions by release date, earliest first, with undated versions after dated ones. Versions
 * with equal dates are ordered by project name and then by version name.
 */
package com.pridedor.folio.util;

import com.atlassian.jira.project.version.Version;

import java.util.Comparator;

public class VersionComparator implements Comparator<Version> {
    @Override
    public int compare(Version o1, Version o2) {
        // Two undated versions are ordered by project name, then version name.
        if (o1.getReleaseDate() == null && o2.getReleaseDate() != null) {
            return 1;
        } else if (o2.getReleaseDate() == null && o1.getReleaseDate() != null) {
            return -1;
        } else if (o1.getReleaseDate() == null || o1.getReleaseDate().compareTo(o2.getReleaseDate()) == 0) {
            if (o1.getProject().getName().equals(o2.getProject().getName())) {
                return o1.getName().compareTo(o2.getName());
            }
            return o1.getProject().getName().compareTo(o2.getProject().getName());
        }
        return o1.getReleaseDate().compareTo(o2.getReleaseDate());
    }
}
