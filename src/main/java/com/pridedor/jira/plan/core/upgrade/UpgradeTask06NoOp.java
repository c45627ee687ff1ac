/*
 * Upgrade task number 6, whose performUpgrade does nothing; it only holds its minor build number
 * so the numbering of later tasks stays in sequence.
 */
package com.pridedor.jira.plan.core.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;

public class UpgradeTask06NoOp extends UpgradePlanCore {

	public UpgradeTask06NoOp (ActiveObjects ao) {
		super(ao);
	}

	@Override
	protected int getMinorBuildNumber () { return 6; }

	@Override
	public String getShortDescription () {
		return "No-op upgrade task to preserve numbering after moving task 06 to Folio.";
	}

	@Override
	public void performUpgrade () throws Exception { /* No-op */ }

}
