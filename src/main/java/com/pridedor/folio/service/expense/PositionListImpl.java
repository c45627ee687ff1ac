/*
 * Loads the positions of one folio and collection type on demand, as chosen by an
 * ExpenditureSelection. get() returns the stored list when it is non-empty. Otherwise it queries
 * PositionDao by team role ids for filtered selections, or queries all positions for unfiltered
 * ones, and filters by label, plus account when filtered. It then applies requested custom-field
 * filters, groups ACTUAL positions by category when asked, and stores the result. isEmpty inspects
 * only that stored list and never triggers a load.
 */
package com.pridedor.folio.service.expense;

import static com.pridedor.folio.model.expense.ExpenditureCollectionType.ACTUAL;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.expense.ExpenditureSelection;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionCollection;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.model.team.TempoTeamRoles;

import java.io.Serializable;
import java.util.List;

public class PositionListImpl implements LazyList<Position>, Serializable {

    private static final long serialVersionUID = -5663202715538653548L;
    private Folio folio;
    private ExpenditureCollectionType type;
    private ExpenditureSelection expenditureSelection;

    private PositionDao positionDao;
    private CustomFieldDao customFieldDao;
    private TempoTeamRoles tempoTeamRoles;
    /**
     * Starts empty and holds what get() last loaded, so a non-empty result is not queried again.
     */
    private List<Position> positions = Lists.newArrayList();

    public PositionListImpl(Folio folio, ExpenditureCollectionType type, ExpenditureSelection expenditureSelection, PositionDao positionDao, CustomFieldDao customFieldDao, TempoTeamRoles tempoTeamRoles) {
        this.folio = folio;
        this.type = type;
        this.expenditureSelection = expenditureSelection;
        this.positionDao = positionDao;
        this.customFieldDao = customFieldDao;
        this.tempoTeamRoles = tempoTeamRoles;
    }

    @Override
    public List<Position> get() {
        PositionCollection positions = new PositionCollection(this.positions);
        // An empty stored list counts as not loaded, so a selection that yields no positions
        // queries the DAO on every get().
        if (!positions.isEmpty()) {
            return positions.list();
        }

        if (expenditureSelection.isFiltered()) {
            // A filtered selection with no position selection for this type returns a new empty
            // list and leaves the stored list untouched.
            if (!expenditureSelection.hasPositionSelection(type)) {
                return Lists.newArrayList();
            }
            positions = new PositionCollection(
                    positionDao.getPositionsByRoleIds(folio, expenditureSelection.getTeamRoleIds(tempoTeamRoles, positionDao, folio), type, expenditureSelection.getBaselineId(type))
            )
                    .filterByLabel(expenditureSelection.getLabel(), folio, type)
                    .filterByAccount(expenditureSelection.getAccountKey());
        } else {
            positions = new PositionCollection(
                    positionDao.getPositions(folio, type, expenditureSelection.getBaselineId(type))
            )
                    .filterByLabel(expenditureSelection.getLabel(), folio, type);
        }
        // Custom fields are loaded only when there are positions to filter.
        if (expenditureSelection.isWithCustomField() && !positions.isEmpty()) {
            positions.initializeCustomFields(customFieldDao);
            positions = positions.filteredBy(expenditureSelection.getCustomFieldsFilters());
        }
        // Grouping by categories applies only to ACTUAL, and the grouped list becomes the stored
        // result in place of the loaded one.
        if (expenditureSelection.doGroupByCategories() && type.equals(ACTUAL)) {
            this.positions = positionDao.groupPositionsByCategories(folio, positions.list(), folio.isSynchedWithAccounts());
            return this.positions;
        }
        this.positions = positions.list();
        return this.positions;
    }

    @Override
    public boolean isEmpty() {
        // Returns true before any get(), and after a get() that found nothing, whatever the DAO
        // holds.
        return this.positions.isEmpty();
    }
}
