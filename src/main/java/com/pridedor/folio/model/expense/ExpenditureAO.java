/*
 * Active Objects entity interface for stored expenditure rows, marked @Polymorphic so that subtype
 * entities can be loaded through this one type. The string constants are the column names that
 * ExpenditureQueryBuilder and Expenditure.createFieldsMap use. Labels are kept in one string
 * column, and the baseline is an optional reference; the folio is required and indexed.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.attachment.AttachmentAO;

import net.java.ao.OneToMany;
import net.java.ao.Polymorphic;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;

@Polymorphic
public interface ExpenditureAO extends Entity {

    String NAME = "NAME";
    String ACTUAL = "ACTUAL";
    String REVENUE = "REVENUE";
    String CATEGORY = "CATEGORY";
    String TYPE = "TYPE";
    String REPORTER = "REPORTER";
    String DESCRIPTION = "DESCRIPTION";
    String FREQUENCY = "FREQUENCY";
    String FOLIO_ID = "FOLIO_ID";
    String LABELS = "LABELS";
    String ACCOUNT_KEY = "ACCOUNT_KEY";
    String BASELINE_ID = "BASELINE_ID";

    @NotNull
    @Indexed
    FolioAO getFolio();
    void setFolio(FolioAO folio);

    @NotNull
    String getName();
    void setName(String name);

    /**
     * Actual is declared not-null here, while revenue has no such constraint.
     */
    @NotNull
    boolean isActual();
    void setActual(boolean actual);

    boolean isRevenue();
    void setRevenue(boolean revenue);

    @NotNull
    @Indexed
    String getCategory();
    void setCategory(String category);

    @NotNull
    String getFrequency();
    void setFrequency(String frequency);

    @NotNull
    @Indexed
    String getType();
    void setType(String type);

    @NotNull
    String getReporter();
    void setReporter(String reporter);

    @StringLength(StringLength.UNLIMITED)
    String getDescription();
    void setDescription(String description);

    /**
     * Holds the labels as one space-joined string, as built by Expenditure.createFieldsMap.
     */
    String getLabels();
    void setLabels(String labels);

    String getAccountKey();
    void setAccountKey(String accountKey);

    @OneToMany
    AttachmentAO[] getAttachments();

    BaselineAO getBaseline();
    void setBaseline(BaselineAO baseline);
}
