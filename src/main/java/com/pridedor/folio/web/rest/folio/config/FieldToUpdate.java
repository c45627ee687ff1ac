/*
 * Names which part of an object a save should touch, pairing each constant with the string key
 * returned by getField.
 */
package com.pridedor.folio.web.rest.folio.config;

/**
 * Field to be saved
 */
public enum FieldToUpdate
{
    ALL_FIELD("all"),
    NAME_FIELD("name"),
    START_DATE_FIELD("startDate"),
    END_DATE_FIELD("endDate"),
    DESCRIPTION_FIELD("description"),
    /**
     * The key is "ownerUserKey", so it does not match the constant's name.
     */
    OWNER_NAME_FIELD("ownerUserKey"),
    RESERVE_FIELD("reserve"),
    SAVED_FILTER_ID_FIELD("savedFilterId");
    
    private String field;
    
    private FieldToUpdate(String field)
    {
        this.field = field;
    }
    
    public String getField()
    {
        return field;
    }
    
}
