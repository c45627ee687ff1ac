/*
 * Makes the inherited per-assignee estimate totals use the "timeoriginalestimate" field.
 */
package com.pridedor.folio.service.jira.collectors;

public class OriginalEstimateByAssigneeCallback extends EstimateByAssigneeCallback {

    @Override
    protected String estimateField() {
        return "timeoriginalestimate";
    }
}
