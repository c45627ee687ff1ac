package com.pridedor.folio.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.bc.issue.worklog.TimeTrackingConfiguration;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.WorkingDay;
import com.pridedor.folio.model.WorkingDayDao;

import java.math.BigDecimal;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>This will set the tolerance and workdays for existing Folio.</p>
 * <ol>
 *     <li>if there are no paramterers for tolerance, set it to 0.0</li>
 *     <li>if there are no working days, build them from the jira time tracking settings</li>
 * </ol>
 */
@Service
public class FolioUpgradeTask001 extends AbstractFolioUpgradeTask {
    @Autowired
    private ActiveObjects ao;
    @Autowired
    private TimeTrackingConfiguration timeTrackingConfiguration;
    @Autowired
    private WorkingDayDao workingDayDao;

    @Override
    protected void performUpgrade() throws Exception {
        // The tolerance default and the working-day default are applied independently, so a folio
        // may receive either one, both, or neither.
        FolioAO[] folioAOs = ao.find(FolioAO.class);
        if (folioAOs.length == 0) {
            log.info("No FolioAO records found");
            return;
        }
        // Hours per day is read once and shared by every folio that gets default working days.
        BigDecimal hoursPerDay = timeTrackingConfiguration.getHoursPerDay();

        for (FolioAO folioAO : folioAOs) {
            boolean doSave = false;
            long folioId = folioAO.getId();

            if (folioAO.getTolerance() == null) {
                log.info(String.format("Setting 'tolerance' for Folio id=%d ", folioId));
                folioAO.setTolerance(0.0);
                doSave = true;
            }
            // Save is called only when tolerance actually changed, so folios that are already
            // complete are not written again.
            if (doSave) {
                folioAO.save();
            }
            // Only folios with no working days at all get defaults. Existing rows are never
            // replaced.
            if (folioAO.getWorkingDays().length == 0) {
                log.info(String.format("Setting 'Working Days' for Folio id=%d ", folioId));
                // Defaults are built from the time tracking days per week and hours per day, not
                // from fixed values.
                List<WorkingDay> workingDays = Folio.defaultWorkingDays(timeTrackingConfiguration.getDaysPerWeek(), hoursPerDay);
                // the folio has no working days yet at this stage
                workingDayDao.updateWorkingDays(null, folioId, workingDays);
            }
        }
    }
}
