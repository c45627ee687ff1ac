package com.pridedor.folio.model.indexes;

import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;

/**
 * Time Estimate To Complete<br/>
 */
public class TETCIndex extends AbstractIndex {

    private TEACIndex teacIndex;

    /**
     * Time Estimated To Complete <br/>
     * 
     * Time remaining until end of work accounting for Schedule Performance Index
     * 
     * TETC = TEAC - worked Days
     * 
     * @param costOrRevenue
     *            Cost Or Revenue
     * @param teacIndex
     *            TEAC
     * @param workedDays
     *            Worked Days
     * 
     * @return the necessary number of working days to complete current scope
     */
    public TETCIndex(CostOrRevenue costOrRevenue, TEACIndex teacIndex, BigDecimal workedDays) {
        super(IndexType.TETC, costOrRevenue);
        this.teacIndex = teacIndex;
        if (teacIndex.getValue() != null) {
            // Clamped at zero, so overrunning the estimate never yields negative remaining time.
            this.value = MathUtils.max(BigDecimal.ZERO, teacIndex.getValue().subtract(workedDays));
        }
    }

    @Override
    public String getStatus() {
        // Status and tolerance come from the TEAC index, not from this remaining-time value.
        return teacIndex.getStatus();
    }

    @Override
    public BigDecimal optimalValue() {
        return BigDecimal.valueOf(-Double.MAX_VALUE);
    }

    public BigDecimal getTolerance() {
        return teacIndex.getTolerance();
    }

}
