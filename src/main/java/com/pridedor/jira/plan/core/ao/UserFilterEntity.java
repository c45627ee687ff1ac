/*
 * Declares the ActiveObjects entity for a saved user filter in the USER_FILTER table: its name,
 * unlimited-length query text, creator key, advanced flag and minimum availability.
 */
package com.pridedor.jira.plan.core.ao;

import com.pridedor.folio.model.Entity;

import net.java.ao.Preload;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload
@Table("USER_FILTER")
public interface UserFilterEntity extends Entity {

    @NotNull
    String getName();
    void setName(String name);

    @NotNull
    @StringLength(StringLength.UNLIMITED)
    String getValue();
    void setValue(String value);

    @NotNull
    String getCreator();
    void setCreator(String creatorUserKey);

    @NotNull
    boolean isAdvanced();
    void setAdvanced(boolean advanced);

    @NotNull
    Double getMinAvailability();
    void setMinAvailability(Double minAvailability);

    /**
     * Constant names serve as column names in the service's inserts and queries, and their order
     * sets the select column list.
     */
    static enum FILTER {
        ID, NAME, VALUE, CREATOR, ADVANCED, MIN_AVAILABILITY
    }
}
