package com.pridedor.folio.model.member;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.expense.PositionAO;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

/**
 * The AO class used to maintain the {@link Allocation} persistence
 */

@Preload
@Table("ALLOCATION")
public interface AllocationAO extends Entity
{
	/**
	 * These keys name the table columns and are used as keys in field maps built by Allocation.
	 */
	public static final String START_DATE = "START_DATE";
	public static final String END_DATE = "END_DATE";
	public static final String PERCENTAGE = "PERCENTAGE";
	public static final String POSITION_ID = "POSITION_ID";

     /**
      * Every allocation row must belong to a position; the column is indexed for lookups by
      * position.
      */
     @NotNull
     @Indexed
     PositionAO getPosition();

     void setPosition(PositionAO teamMember);

	/**
	 * The date on which the allocation period starts
	 * @return
	 * @see Period
	 */
	 @NotNull
     Date getStartDate();
     void setStartDate(Date startDate);
	/**
	 * The date on which the allocation period ends
	 * @return
	 * @see Period
	 */

	 @NotNull
     Date getEndDate();
     void setEndDate(Date endDate);

	
	/**
	 * Percentage of the allocation
	 * @return
	 */
	 @NotNull
     Double getPercentage();
     void setPercentage(Double percentage);
     
}
