/*
 * Builds allocation rows from each folio's positions, then flags every folio as withEarned and
 * clears the position cache. A position with a positive budgeted effort gets one allocation with
 * weight 100, running from its first wage's start date to the date on which the folio's working
 * schedule covers that effort. Any other position gets one allocation per wage period, each
 * carrying that wage's weight. The two passes over all folios are separate, so allocations for all
 * folios exist before any folio is flagged.
 */
package com.pridedor.folio.upgrade;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioDao;
import com.pridedor.folio.model.exceptions.DuplicateEntityException;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.AllocationDao;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.service.expense.CachedPosition;
import com.pridedor.folio.util.FolioCommand;

import java.math.BigDecimal;
import java.util.Map;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Creates Allocations
 */
@Service
public class FolioUpgradeTask009 extends AbstractFolioUpgradeTask {
    @Autowired
    private FolioDao folioDao;
    @Autowired
    private AllocationDao allocationDao;
    @Autowired
    private PositionDao positionDao;
    @Autowired
    private CachedPosition positionCache;

    @Override
    protected void performUpgrade() throws Exception {
        folioDao.doWithAllFolios(new FolioCommand() {
            @Override
            public void executeOn(final Folio folio) {
                for (Position position : positionDao.getAllRawPositions(folio)) {
                    // Wages are initialized first, ahead of the getFirstWage and getWagePeriods
                    // reads below.
                    positionDao.initializeWages(folio, position);
                    // A DuplicateEntityException ends the work for the current position only,
                    // including any of its wage periods not yet persisted. The loop then goes on
                    // to the next position.
                    try {
                        // A null, zero or negative effort takes the wage-period branch. For
                        // example, an effort of 40 yields a single allocation, while an effort of
                        // 0 yields one allocation per wage period.
                        if (position.getBudgetedEffort() != null && position.getBudgetedEffort() > 0) {
                            LocalDate allocationStart = position.getFirstWage().getStartDate();
                            // The end date is derived, not stored: the working schedule counts
                            // forward from the first wage's start date until the budgeted effort
                            // is reached.
                            LocalDate allocationEnd = folio.getWorkingSchedule().getEndDateForEffort(allocationStart, position.getBudgetedEffort());
                            allocationDao.persist(null, Allocation.createFieldsMap(allocationStart, allocationEnd, BigDecimal.valueOf(100.0), position.getId()));
                        } else {
                            Map<Period, Wage> wagePeriods = position.getWagePeriods(folio);
                            for (Map.Entry<Period, Wage> entry : wagePeriods.entrySet()) {
                                Period wagePeriod = entry.getKey();
                                Wage wage = entry.getValue();
                                allocationDao.persist(null, Allocation.createFieldsMap(wagePeriod.start(), wagePeriod.end(), wage.getWeight(), position.getId()));
                            }
                        }
                    } catch (DuplicateEntityException e) {
                        // duplicate allocations are skipped
                    }
                }
            }
        });

        folioDao.doWithAllFolios(new FolioCommand() {
            @Override
            public void executeOn(final Folio folio) {
                folio.setWithEarned(true);
                folioDao.update(null, folio);
            }
        });

        // Runs once, after both passes, so positions cached before the new allocations and flags
        // are dropped.
        positionCache.clear();
    }
}
