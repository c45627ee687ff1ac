/*
 * Active Objects entity interface for the BASELINE table. Name, creation date, expenditure type
 * and folio id must not be null. Name is indexed and description has unlimited length. Each
 * baseline is linked one-to-many to its expenditures.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.Entity;

import java.util.Date;

import net.java.ao.OneToMany;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table ("BASELINE")
public interface BaselineAO extends Entity {
    // These strings are used as column names in raw where clauses and in the maps passed to row
    // creation. They must stay in step with the getters below.
    static final String NAME = "NAME";
    static final String DESCRIPTION = "DESCRIPTION";
    static final String APPROVED_BY = "APPROVED_BY";
    static final String CREATED = "CREATED";
    static final String EXPENDITURE_TYPE = "EXPENDITURE_TYPE";
    static final String FOLIO_ID = "FOLIO_ID";

    @NotNull
    @Indexed
    String getName();

    void setName(String name);

    @StringLength (StringLength.UNLIMITED)
    String getDescription();

    void setDescription(String description);

    @NotNull
    Date getCreated();

    void setCreated(Date created);

    String getApprovedBy();

    void setApprovedBy(String approvedBy);

    @NotNull
    ExpenditureCollectionType getExpenditureType();

    void setExpenditureType(ExpenditureCollectionType expenditureType);

    @NotNull
    Long getFolioId();

    void setFolioId(Long folioId);

    @OneToMany
    ExpenditureAO[] getExpenditures();
}
