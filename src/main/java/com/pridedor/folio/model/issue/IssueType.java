package com.pridedor.folio.model.issue;

/**
 * The type of a scope issue as the reports show it: Jira's id, name and icon.
 */
public class IssueType {

    private final String id;

    private final String name;

    private final String iconUrl;

    /**
     * Nothing is checked and there is no equals, so two instances with the same id are still
     * unequal.
     */
    public IssueType(String id, String name, String iconUrl) {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
