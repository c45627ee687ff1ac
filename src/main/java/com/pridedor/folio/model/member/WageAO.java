/*
 * ActiveObjects entity for the WAGE table, one row per wage of a position, with @Preload loading
 * all columns together. The string constants are the column names Wage and WageDao use in field
 * maps and queries.
 */
package com.pridedor.folio.model.member;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.expense.PositionAO;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload // loads all the columns in one query
@Table(value = "WAGE")
public interface WageAO extends Entity {
	
    String START_DATE = "START_DATE";
    String END_DATE = "END_DATE";
    String WEIGHT = "WEIGHT";
    String WAGE = "WAGE";
    String POSITION_ID = "POSITION_ID";
    
    @NotNull
    @Indexed
    PositionAO getPosition();
    
    void setPosition(PositionAO position);

    @NotNull
    Date getStartDate();
    
    void setStartDate(Date startDate);

    /**
     * End date and weight may be null; position, start date and wage are required.
     */
    Date getEndDate();

    void setEndDate(Date endDate);

    Double getWeight();

    void setWeight(Double weight);

    @NotNull
    Double getWage();

    void setWage(Double wage);

}
