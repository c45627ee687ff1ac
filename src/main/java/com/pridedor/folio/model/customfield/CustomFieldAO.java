/*
 * Maps the custom field to the CUSTOMFIELD table through Active Objects. It stores the folio link,
 * name, type, style, required flag and options, and reaches values through a one-to-many relation.
 * @Preload loads all columns when a row is fetched.
 */
package com.pridedor.folio.model.customfield;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;

import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Table( "CUSTOMFIELD" )
@Preload
public interface CustomFieldAO extends Entity
{
    /**
     * Each row must point at a folio, and the index helps find a folio's fields.
     */
    @NotNull
    @Indexed
    FolioAO getFolio();

    void setFolio( FolioAO folio );

    @NotNull
    String getName();

    void setName( String name );

    /**
     * Holds the value rows that refer back to this field; it has no setter.
     */
    @OneToMany
    CustomFieldValueAO[] getValues();

    String getType();

    void setType( String type );

    boolean isRequired();

    void setRequired( boolean required );

    String getStyle();

    void setStyle( String style );

    /**
     * Unlimited length, since options hold the whole pipe-separated list in one column.
     */
    @StringLength( StringLength.UNLIMITED )
    String getOptions();

    void setOptions( String options );

}
