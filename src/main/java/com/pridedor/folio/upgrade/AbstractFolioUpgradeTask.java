package com.pridedor.folio.upgrade;

import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import java.util.Collection;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base class for upgrade tasks. Subclasses supply performUpgrade, and doUpgrade wraps it with the
 * log level handling.
 */
public abstract class AbstractFolioUpgradeTask implements PluginUpgradeTask {
    protected Logger log = Logger.getLogger(getClass().getName());

    /**
     * The log level is forced to INFO only while performUpgrade runs and is restored in finally
     * even if it throws. The method always returns null.
     */
    public final Collection<Message> doUpgrade() throws Exception {
        Level level = log.getLevel();
        // Set the level to info to prevent polluting the logs with debug information when doing an upgrade
        log.setLevel(Level.INFO);
        try {
            performUpgrade();
        } finally {
            // Set the level back to what it was before
            log.setLevel(level);
        }

        return null;
    }

    protected abstract void performUpgrade() throws Exception;

    /**
     * The task's number from its class name, ten per task so that a follow-up such as 018_1 runs
     * between 018 and 019: FolioUpgradeTask018 is 180, FolioUpgradeTask018_1 is 181.
     */
    @Override
    public int getBuildNumber() {
        String[] number = getClass().getSimpleName().replaceAll("^FolioUpgradeTask(\\d+(_\\d+)?).*$", "$1").split("_");
        return Integer.parseInt(number[0]) * 10 + (number.length > 1 ? Integer.parseInt(number[1]) : 0);
    }

    @Override
    public String getShortDescription() {
        return getClass().getSimpleName();
    }

    @Override
    public String getPluginKey() {
        return "com.greffon.folio";
    }
}
