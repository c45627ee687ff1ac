/*
 * Base for the plugin's upgrade tasks, built as a template: the framework calls doUpgrade, which
 * wraps the subclass's performUpgrade in start, notification and end log lines. Subclasses supply
 * only a minor number and the work, while the build number and plugin key are fixed here and
 * final. The protected ActiveObjects handle is kept for subclasses to use.
 */
package com.pridedor.jira.plan.core.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.message.Message;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;

import java.util.Collection;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public abstract class UpgradePlanCore implements PluginUpgradeTask {

    protected final Logger log = Logger.getLogger(this.getClass().getName());
    protected final ActiveObjects ao;

    protected UpgradePlanCore(ActiveObjects ao) {
        this.ao = ao;
    }

    private void logUpgradeTaskStart() {
        log.info("=========================================");
        log.info("Starting upgrade task (buildNumber=" + getBuildNumber() + ") : " + getShortDescription());
    }

    private void logUpgradeTaskEnd() {
        log.info("Upgrade task finished (buildNumber=" + getBuildNumber() + ") : " + getShortDescription());
        log.info("=========================================");
    }

    @Override
    public final Collection<Message> doUpgrade() throws Exception {
        // Save log level and set to info to make sure info messages are logged
        Level level = log.getLevel();
        // The logger is forced to INFO so the framing messages appear whatever the configured
        // level is; the saved level, which may be null if inherited, is put back afterwards.
        log.setLevel(Level.INFO);
        logUpgradeTaskStart();
        logNotification();
        performUpgrade();
        logUpgradeTaskEnd();
        // Restore log level
        log.setLevel(level);

        return null;
    }

    @Override
    public final String getPluginKey() {
        return "com.pridedor.tempo-plan-core";
    }

    protected abstract void performUpgrade() throws Exception;

    protected abstract int getMinorBuildNumber();

    @Override
    public final int getBuildNumber() {
        // Minor numbers are offset by 100, so a task returning 3 reports build number 103.
        return 100 + getMinorBuildNumber();
    }

    protected void logNotification() {
        log.info("Running upgrade: " + getBuildNumber() + ": " + getShortDescription());
    }
}
