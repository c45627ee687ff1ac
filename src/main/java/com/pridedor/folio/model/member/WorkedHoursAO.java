/*
 * Maps worked-hours rows to the WORKED_HOURS table through Active Objects, each row tied to a
 * position, with @Preload loading its columns eagerly. The constants name the columns that
 * WorkedHours.fields and createFieldsMap use. Overtime effort is the only column of the record
 * without @NotNull.
 */
package com.pridedor.folio.model.member;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.expense.PositionAO;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table("WORKED_HOURS")
@Preload
public interface WorkedHoursAO extends Entity {
	public static final String START_DATE = "START_DATE";
	public static final String END_DATE = "END_DATE";
	public static final String EFFORT = "EFFORT";
	public static final String OT_EFFORT = "OT_EFFORT";
	public static final String POSITION_ID = "POSITION_ID";
	public static final String REPORTER = "REPORTER";
	
	@NotNull
	@Indexed
	PositionAO getPosition();
	void setPosition(PositionAO position);
	
	@NotNull
	Date getStartDate();
	void setStartDate(Date startDate);
	
	@NotNull
	Date getEndDate();
	void setEndDate(Date endDate);
	
	@NotNull
	Double getEffort();
	void setEffort(Double effort);
	
	Double getOtEffort();
	void setOtEffort(Double otEffort);
	
	@NotNull
	String getReporter();
	void setReporter(String reporter);

	
	
}
