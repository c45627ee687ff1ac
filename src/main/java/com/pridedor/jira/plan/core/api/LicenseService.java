/*
 * Declares license checks for the timesheet, planner and folio features and for any plugin by key,
 * with text keys for unlicensed planner and folio.
 */
package com.pridedor.jira.plan.core.api;

public interface LicenseService {
    public static final String PLANNER_NOT_LICENSED_MESSAGE_KEY = "tempo-planning-api.planner.not.licensed";
    public static final String FOLIO_NOT_LICENSED_MESSAGE_KEY = "tempo-planning-api.folio.not.licensed";

    boolean isTimesheetLicensed();

    boolean isPlannerLicensed();

    boolean isFolioLicensed();

    /**
     * The key is passed by the caller, unlike the three checks above, which take no argument.
     */
    boolean isPluginLicensed(String pluginKey);

}
