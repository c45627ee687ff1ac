/*
 * Serializable saved filter with its query, owner, edit right, permission entries and matched
 * issues. EMPTY is one shared blank instance, and WithProblems builds an error placeholder whose
 * name is the localized NONE message and whose hasErrors flag is set. Each permission entry holds
 * a list of type and name values.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.jira.IssueEntry;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Display saved filters.
 */
@XmlRootElement
public class SavedFilterEntry extends RestTemplate {

    /**
     * A message key passed to i18n.getText, not text shown as is.
     */
    public final static String NONE = "kt.folio.error.filter.none";
    /**
     * One instance shared by every user of the constant, so changing its public fields changes it
     * everywhere.
     */
    public final static SavedFilterEntry EMPTY = new SavedFilterEntry();

    @XmlElement
    public Long id;
    @XmlElement
    public String name;
    @XmlElement
    public String query;
    @XmlElement
    public UserEntry owner;
    @XmlElement
    public boolean canEdit;

    @XmlElement
    public boolean hasErrors = false;

    @XmlElement
    public List<SavedFilterPermissionEntry> permissionEntries = new ArrayList<SavedFilterPermissionEntry>();

    /**
     * Stays null until issues are set.
     */
    @XmlElement
    public List<IssueEntry> issues;

    public static SavedFilterEntry WithProblems(I18n i18n) {
        SavedFilterEntry entry = new SavedFilterEntry();
        // The placeholder has no id, an empty query and no edit right, so it cannot be mistaken
        // for a stored filter.
        entry.id = null;
        entry.name = i18n.getText(NONE);
        entry.query = "";
        entry.canEdit = false;
        entry.hasErrors = true;
        return entry;
    }

    @XmlRootElement
    public static class SavedFilterPermissionEntry extends RestTemplate {
        @XmlElement
        public List<SavedFilterPermissionValue> values = new ArrayList<SavedFilterPermissionValue>();
    }

    @XmlRootElement
    public static class SavedFilterPermissionValue extends RestTemplate {

        @XmlElement
        public String type;
        @XmlElement
        public String name;

        /**
         * No-argument constructor for reflective deserialization.
         */
        public SavedFilterPermissionValue() {
        }

        public SavedFilterPermissionValue(String type, String name) {
            this.type = type;
            this.name = name;
        }
    }
}
