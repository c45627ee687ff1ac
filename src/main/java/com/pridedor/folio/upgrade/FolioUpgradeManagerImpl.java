/*
 * Runs a single plugin upgrade task chosen by name. Spring injects one bean per task class into
 * the fields and then calls afterPropertiesSet, which registers each bean in a map under its
 * class's simple name. runUpgradeTask looks that name up and calls the task's doUpgrade. The map
 * holds 27 tasks and is filled only in that callback. The manager keeps no record of which tasks
 * have already run and imposes no order; the caller decides which name to run and when.
 */
package com.pridedor.folio.upgrade;

import com.google.common.collect.Maps;
import com.pridedor.folio.upgrade.api.FolioUpgradeManager;

import java.util.Map;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class FolioUpgradeManagerImpl implements FolioUpgradeManager, InitializingBean {

    @Autowired private FolioUpgradeTask001 folioUpgradeTask001;
    @Autowired private FolioUpgradeTask002 folioUpgradeTask002;
    @Autowired private FolioUpgradeTask003 folioUpgradeTask003;
    @Autowired private FolioUpgradeTask004 folioUpgradeTask004;
    @Autowired private FolioUpgradeTask005 folioUpgradeTask005;
    @Autowired private FolioUpgradeTask006 folioUpgradeTask006;
    @Autowired private FolioUpgradeTask007 folioUpgradeTask007;
    @Autowired private FolioUpgradeTask008 folioUpgradeTask008;
    @Autowired private FolioUpgradeTask009 folioUpgradeTask009;
    @Autowired private FolioUpgradeTask010 folioUpgradeTask010;
    @Autowired private FolioUpgradeTask011 folioUpgradeTask011;
    @Autowired private FolioUpgradeTask012 folioUpgradeTask012;
    @Autowired private FolioUpgradeTask013 folioUpgradeTask013;
    @Autowired private FolioUpgradeTask014 folioUpgradeTask014;
    @Autowired private FolioUpgradeTask015 folioUpgradeTask015;
    @Autowired private FolioUpgradeTask016 folioUpgradeTask016;
    @Autowired private FolioUpgradeTask017 folioUpgradeTask017;
    @Autowired private FolioUpgradeTask018 folioUpgradeTask018;
    @Autowired private FolioUpgradeTask018_1 folioUpgradeTask018_1;
    @Autowired private FolioUpgradeTask019 folioUpgradeTask019;
    @Autowired private FolioUpgradeTask020 folioUpgradeTask020;
    @Autowired private FolioUpgradeTask021 folioUpgradeTask021;
    @Autowired private FolioUpgradeTask022RenamePermissionGroupTable folioUpgradeTask022RenamePermissionGroupTable;
    @Autowired private FolioUpgradeTask023CompletionRatioMethodAsEnum folioUpgradeTask023CompletionRatioMethodAsEnum;
    /**
     * The field name is shortened, but the map key comes from the class, so callers must pass
     * "FolioUpgradeTask024DynamicPortfolioMultipleCustomFields", not the field name.
     */
    @Autowired private FolioUpgradeTask024DynamicPortfolioMultipleCustomFields folioUpgradeTask024;
    @Autowired private FolioUpgradeTask025MigrateBudgetsAccessPermission folioUpgradeTask025MigrateBudgetsAccessPermission;
    @Autowired private FolioUpgradeTask026CreateCategoriesWithExpenseTypes folioUpgradeTask026CreateCategoriesWithExpenseTypes;

    /**
     * Keyed by simple class name, e.g. "FolioUpgradeTask018_1". A new task needs both a field
     * above and a put in afterPropertiesSet, or lookups for its name fail.
     */
    private Map<String, AbstractFolioUpgradeTask> upgradeTasks = Maps.newHashMap();

    @Override
    public void runUpgradeTask(String upgradeTaskName) throws Exception {
        // Names are matched exactly and case-sensitively. An unknown name, such as
        // "FolioUpgradeTask022" without its class-name suffix, fails with a RuntimeException
        // instead of being skipped.
        if (!upgradeTasks.containsKey(upgradeTaskName)) {
            throw new RuntimeException("Missing upgrade task " + upgradeTaskName + "!");
        }
        // The messages collection returned by doUpgrade is discarded here, and any exception the
        // task throws propagates to the caller.
        upgradeTasks.get(upgradeTaskName).doUpgrade();
    }

    /**
     * Spring calls this once, after the autowired fields are set. A constructor would be too
     * early, because every field would still be null there.
     */
    public void afterPropertiesSet() throws Exception {
        upgradeTasks.put(FolioUpgradeTask001.class.getSimpleName(), folioUpgradeTask001);
        upgradeTasks.put(FolioUpgradeTask002.class.getSimpleName(), folioUpgradeTask002);
        upgradeTasks.put(FolioUpgradeTask003.class.getSimpleName(), folioUpgradeTask003);
        upgradeTasks.put(FolioUpgradeTask004.class.getSimpleName(), folioUpgradeTask004);
        upgradeTasks.put(FolioUpgradeTask005.class.getSimpleName(), folioUpgradeTask005);
        upgradeTasks.put(FolioUpgradeTask006.class.getSimpleName(), folioUpgradeTask006);
        upgradeTasks.put(FolioUpgradeTask007.class.getSimpleName(), folioUpgradeTask007);
        upgradeTasks.put(FolioUpgradeTask008.class.getSimpleName(), folioUpgradeTask008);
        upgradeTasks.put(FolioUpgradeTask009.class.getSimpleName(), folioUpgradeTask009);
        upgradeTasks.put(FolioUpgradeTask010.class.getSimpleName(), folioUpgradeTask010);
        upgradeTasks.put(FolioUpgradeTask011.class.getSimpleName(), folioUpgradeTask011);
        upgradeTasks.put(FolioUpgradeTask012.class.getSimpleName(), folioUpgradeTask012);
        upgradeTasks.put(FolioUpgradeTask013.class.getSimpleName(), folioUpgradeTask013);
        upgradeTasks.put(FolioUpgradeTask014.class.getSimpleName(), folioUpgradeTask014);
        upgradeTasks.put(FolioUpgradeTask015.class.getSimpleName(), folioUpgradeTask015);
        upgradeTasks.put(FolioUpgradeTask016.class.getSimpleName(), folioUpgradeTask016);
        upgradeTasks.put(FolioUpgradeTask017.class.getSimpleName(), folioUpgradeTask017);
        upgradeTasks.put(FolioUpgradeTask018.class.getSimpleName(), folioUpgradeTask018);
        upgradeTasks.put(FolioUpgradeTask018_1.class.getSimpleName(), folioUpgradeTask018_1);
        upgradeTasks.put(FolioUpgradeTask019.class.getSimpleName(), folioUpgradeTask019);
        upgradeTasks.put(FolioUpgradeTask020.class.getSimpleName(), folioUpgradeTask020);
        upgradeTasks.put(FolioUpgradeTask021.class.getSimpleName(), folioUpgradeTask021);
        upgradeTasks.put(FolioUpgradeTask022RenamePermissionGroupTable.class.getSimpleName(), folioUpgradeTask022RenamePermissionGroupTable);
        upgradeTasks.put(FolioUpgradeTask023CompletionRatioMethodAsEnum.class.getSimpleName(), folioUpgradeTask023CompletionRatioMethodAsEnum);
        upgradeTasks.put(FolioUpgradeTask024DynamicPortfolioMultipleCustomFields.class.getSimpleName(), folioUpgradeTask024);
        upgradeTasks.put(FolioUpgradeTask025MigrateBudgetsAccessPermission.class.getSimpleName(), folioUpgradeTask025MigrateBudgetsAccessPermission);
        upgradeTasks.put(FolioUpgradeTask026CreateCategoriesWithExpenseTypes.class.getSimpleName(), folioUpgradeTask026CreateCategoriesWithExpenseTypes);
    }
}
