/*
 * Makes sure the Iteration custom field exists by asking PlanCoreCustomFieldService for it during
 * the upgrade.
 */
package com.pridedor.jira.plan.core.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.issue.fields.CustomField;
import com.pridedor.jira.plan.core.api.PlanCoreCustomFieldService;

public class UpgradeTask02AddIterationCustomField extends UpgradePlanCore {
    private final PlanCoreCustomFieldService planCoreCustomFieldService;

    public UpgradeTask02AddIterationCustomField(ActiveObjects ao, PlanCoreCustomFieldService planCoreCustomFieldService) {
        super(ao);

        this.planCoreCustomFieldService = planCoreCustomFieldService;
    }

    @Override
    protected int getMinorBuildNumber() {
        return 2;
    }

    @Override
    public String getShortDescription() {
        return "Add Iteration Customfield by default and restore after our own rules";
    }

    @Override
    public void performUpgrade() throws Exception {
        CustomField now = planCoreCustomFieldService.getIterationCF();
        // A null field is only logged as an error and nothing is thrown, so doUpgrade still logs
        // its end line and returns normally.
        if (now == null) {
            log.error("Upgrade task failed! Unable to create Iteration custom field");
        }
    }
}
