/*
 * Active Objects entity mapped to the PORTFOLIO table and loaded with all columns through
 * @Preload. Its string constants name the columns that Portfolio.fields and
 * Portfolio.createFieldsMap use. Folios link through the FolioToPortfolioAO join entity, while
 * admins and dynamic custom fields are one-to-many children.
 */
package com.pridedor.folio.model.portfolio;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.permission.PortfolioAdminAO;

import net.java.ao.ManyToMany;
import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table("PORTFOLIO")
@Preload
public interface PortfolioAO extends Entity {
    String NAME = "NAME";
    String REPORTER = "REPORTER";
    String DESCRIPTION = "DESCRIPTION";
    String COLOR = "COLOR";
    String CURRENCY_CODE = "CURRENCY_CODE";
    String RANKING_FIELD_ID = "RANKING_FIELD_ID";
    String ASC_ORDER = "ASC_ORDER";
    /**
     * Not included in Portfolio.fields().
     */
    @Deprecated
    String FOLIO_FIELD_ID = "FOLIO_FIELD_ID";
    @Deprecated
    String FOLIO_FIELD_VALUE = "FOLIO_FIELD_VALUE";
    String PRIVATE = "PRIVATE";

    /**
     * Required and indexed for lookups by name.
     */
    @NotNull
    @Indexed
    String getName();

    void setName(String name);

    @NotNull
    String getReporter();

    void setReporter(String reporter);

    @NotNull
    String getColor();

    void setColor(String color);

    String getCurrencyCode();

    void setCurrencyCode(String currencyCode);

    /**
     * Stored with unlimited length.
     */
    @StringLength(StringLength.UNLIMITED)
    String getDescription();

    void setDescription(String description);

    /**
     * Many-to-many through FolioToPortfolioAO, so one folio can belong to several portfolios.
     */
    @ManyToMany(FolioToPortfolioAO.class)
    FolioAO[] getFolios();

    @OneToMany
    PortfolioAdminAO[] getAdmins();

    Long getRankingFieldId();

    void setRankingFieldId(Long rankingFieldId);

    /**
     * Primitive here, whereas the model field is a nullable Boolean.
     */
    boolean isAscOrder();

    void setAscOrder(boolean ascOrder);

    @OneToMany
    PortfolioDynamicCFAO[] getDynamicCustomFields();

    @Deprecated
    Long getFolioFieldId();

    @Deprecated
    void setFolioFieldId(Long folioFieldId);

    @Deprecated
    String getFolioFieldValue();

    @Deprecated
    void setFolioFieldValue(String folioFieldValue);

    boolean isPrivate();

    void setPrivate(boolean isPrivate);
}
