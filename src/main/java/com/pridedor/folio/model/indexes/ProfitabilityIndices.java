/*
 * Gathers a folio's four profit indices into a map keyed by type. create reads current actual
 * values, estimates at completion and final over-time amounts for revenues and costs from the
 * IFolioStatus, and builds one index per type.
 */
package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.IFolioStatus;

import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

public class ProfitabilityIndices {

    /**
     * An enum key orders the TreeMap by IndexType declaration order. Adding a type again replaces
     * its index, and getIndex returns null for a type never added.
     */
    private Map<IndexType, ProfitabilityIndex> indexMap = new TreeMap<IndexType, ProfitabilityIndex>();


    public void addIndex(IndexType type, ProfitabilityIndex index) {
        indexMap.put(type, index);
    }

    public ProfitabilityIndex getIndex(IndexType type) {
        return indexMap.get(type);
    }


    public static ProfitabilityIndices create(IFolioStatus folioMatrix) {

        ProfitabilityIndices indices = new ProfitabilityIndices();

        // Read once and shared by the current profit and gross margin indices, so both use the
        // same figures.
        BigDecimal currentActualRevenue = folioMatrix.getCurrentActualValue(CostOrRevenue.REVENUES);
        BigDecimal currentActualCost = folioMatrix.getCurrentActualValue(CostOrRevenue.COSTS);
        indices.addIndex(IndexType.CURRENT_PROFIT, new CurrentProfitIndex(
                currentActualRevenue,
                currentActualCost));
        indices.addIndex(IndexType.EAC_PROFIT, new EACPerformanceProfitIndex(
                folioMatrix.getEstimateAtCompletion(CostOrRevenue.REVENUES),
                folioMatrix.getEstimateAtCompletion(CostOrRevenue.COSTS)));
        indices.addIndex(IndexType.EACK_PROFIT, new EACFutureKnownProfitIndex(folioMatrix.getAllCostsOverTime(CostOrRevenue.REVENUES).finalAmount(),
                folioMatrix.getAllCostsOverTime(CostOrRevenue.COSTS).finalAmount()));
        indices.addIndex(IndexType.GROSS_PROFIT_MARGIN, new GrossProfitMarginIndex(
                currentActualRevenue,
                currentActualCost,
                folioMatrix.getTolerance()));

        return indices;
    }

}
