package com.pridedor.folio.upgrade;

import com.atlassian.sal.api.message.Message;

import java.util.Collection;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Base class for upgrade tasks. Subclasses supply performUpgrade, and doUpgrade wraps it with the
 * log level handling.
 */
public abstract class AbstractFolioUpgradeTask {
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
}
