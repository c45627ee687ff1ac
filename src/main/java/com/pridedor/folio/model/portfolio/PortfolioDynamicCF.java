/*
 * Holds one dynamic field entry of a portfolio: the id of the field and its value stored as a
 * string. The copy keeps the row id, so the duplicate still refers to the same stored row. The
 * static helpers give the DAO the column names it selects and the column map it inserts. The
 * portfolio id appears only in those helpers and is never held on the object, so a model read back
 * from storage carries no portfolio.
 */
package com.pridedor.folio.model.portfolio;

import com.google.common.collect.Maps;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.ReplicableModel;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

@Label("kt.portfolio.dynamic.field")
public class PortfolioDynamicCF extends ReplicableModel<PortfolioDynamicCF>
{
    private static final long serialVersionUID = -1;

    private Long folioFieldId;
    private String folioFieldValue;

    public static String[] fields() {
        // The base columns from AbstractModel come first, then the three columns of this table, in
        // that order.
        return (String[]) ArrayUtils.addAll(AbstractModel.fields(), "PORTFOLIO_ID", "FOLIO_FIELD_ID", "FOLIO_FIELD_VALUE");
    }

    public PortfolioDynamicCF() {
        this((Long) null);
    }

    public PortfolioDynamicCF(Long id) {
        super(id);
    }

    public Long getFolioFieldId() {
        return folioFieldId;
    }

    public void setFolioFieldId(Long folioFieldId) {
        this.folioFieldId = folioFieldId;
    }

    public String getFolioFieldValue() {
        return folioFieldValue;
    }

    public void setFolioFieldValue(String folioFieldValue) {
        this.folioFieldValue = folioFieldValue;
    }

    @Override
    public PortfolioDynamicCF copy() {
        PortfolioDynamicCF portfolioDynamicCF = new PortfolioDynamicCF(id);
        portfolioDynamicCF.folioFieldId = folioFieldId;
        portfolioDynamicCF.folioFieldValue = folioFieldValue;
        return portfolioDynamicCF;
    }

    /**
     * Keys are the same column names as the AO constants. Any argument may be null and is stored
     * as given, with no check here.
     */
    public static Map<String, Object> createFieldsMap(Long portfolioId, Long folioFieldId, String folioFieldValue){
        Map<String, Object> fields = Maps.newHashMap();
        fields.put("PORTFOLIO_ID", portfolioId);
        fields.put("FOLIO_FIELD_ID", folioFieldId);
        fields.put("FOLIO_FIELD_VALUE", folioFieldValue);
        return fields;
    }
}
