// Replacement for the core add-on's IssueActivity: one piece of work shown on an issue (a plan, an expense, ...).
package com.pridedor.core.activity.api;

import org.joda.time.LocalDateTime;

public interface IssueActivity
{
    int getId();

    Number getValue();

    String getDescription();

    /** The source type of the activity, e.g. "plan" or "expense". */
    String getType();

    boolean isAnonymized();

    boolean isDeletable();

    boolean isEditable();

    String getAssigneeKey();

    LocalDateTime getDateTime();
}
