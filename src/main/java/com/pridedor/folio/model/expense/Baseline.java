/*
 * Domain model of a baseline: a named record with an optional approver, tied to a folio and an
 * expenditure collection type. Name, description and approver are marked for auditing. fields()
 * lists the columns to select. copy() makes an unsaved duplicate. createFieldsMap and copyToFolio
 * build maps keyed by column name that are used to create new rows, for example when the baselines
 * of one folio are copied into another.
 */
package com.pridedor.folio.model.expense;

import com.google.common.collect.Maps;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.model.user.FolioUser;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Label("kt.folio.baseline")
public class Baseline extends ReplicableModel<Baseline> {

    @Audited
    @Label("kt.folio.name.label")
    private String name;

    @Audited
    @Label("kt.folio.name.description")
    private String description;

    @Audited
    @Label("kt.folio.approved.by")
    private String approvedBy;

    private Date created;

    private ExpenditureCollectionType expenditureType;

    private Long folioId;

    /**
     * The column list is the common AbstractModel columns followed by the six BaselineAO columns.
     * It feeds every select in BaselineDao.
     */
    public static String[] fields() {
        return (String[]) ArrayUtils.addAll(AbstractModel.fields(), new String[] { BaselineAO.NAME, BaselineAO.DESCRIPTION,
            BaselineAO.APPROVED_BY, BaselineAO.CREATED, BaselineAO.EXPENDITURE_TYPE, BaselineAO.FOLIO_ID });
    }

    public Baseline(Long id) {
        super(id);
    }

    @Override
    public Baseline copy() {
        // A null id marks the duplicate as not yet stored. The id and the deleted date are not
        // copied.
        Baseline baseline = new Baseline(null);
        baseline.setName(name);
        baseline.setDescription(description);
        baseline.setApprovedBy(approvedBy);
        baseline.setCreated(created);
        baseline.setExpenditureType(expenditureType);
        baseline.setFolioId(folioId);
        return baseline;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public ExpenditureCollectionType getExpenditureType() {
        return expenditureType;
    }

    public void setExpenditureType(ExpenditureCollectionType expenditureType) {
        this.expenditureType = expenditureType;
    }

    public Long getFolioId() {
        return folioId;
    }

    public void setFolioId(Long folioId) {
        this.folioId = folioId;
    }

    /**
     * Keys are BaselineAO column names, so the map can be passed straight to row creation. Null
     * arguments are stored as null entries.
     */
    public static Map<String, Object> createFieldsMap(String name, String description, String approvedBy, Date created,
                                               ExpenditureCollectionType expenditureType, Long folioId) {
        Map<String, Object> fields = Maps.newHashMap();
        fields.put(BaselineAO.NAME, name);
        fields.put(BaselineAO.DESCRIPTION, description);
        fields.put(BaselineAO.APPROVED_BY, approvedBy);
        fields.put(BaselineAO.CREATED, created);
        fields.put(BaselineAO.EXPENDITURE_TYPE, expenditureType);
        fields.put(BaselineAO.FOLIO_ID, folioId);
        return fields;
    }

    /**
     * Uses the same values except the folio id, which is replaced by the destination folio's id.
     * No id key is included.
     */
    public Map<String, Object> copyToFolio(Folio folio) {
        return createFieldsMap(name, description, approvedBy, created, expenditureType, folio.getId());
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SIMPLE_STYLE);
    }

    /**
     * Returns false for a null user. Otherwise it compares the user's key with approvedBy using
     * StringUtils.equals, which tolerates nulls.
     */
    public boolean isApprovedBy(FolioUser user) {
        return user != null && StringUtils.equals(user.getUserKey(), approvedBy);
    }
}
