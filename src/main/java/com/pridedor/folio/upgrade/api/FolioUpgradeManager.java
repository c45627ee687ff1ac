/*
 * Runs one upgrade task, selected by its string id; it may throw any exception.
 */
package com.pridedor.folio.upgrade.api;

public interface FolioUpgradeManager {

    void runUpgradeTask(String upgradeTaskId) throws Exception;
}
