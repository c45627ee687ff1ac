package com.pridedor.folio.upgrade;

import org.springframework.stereotype.Service;

/**
 * This upgrade task intentionally does nothing.
 */
@Service
public class FolioUpgradeTask015 extends AbstractFolioUpgradeTask {

    /**
     * Kept empty so the task sequence stays unbroken.
     */
    @Override
    protected void performUpgrade() throws Exception {
    }
}
