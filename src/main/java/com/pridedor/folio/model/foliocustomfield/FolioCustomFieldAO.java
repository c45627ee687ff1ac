/*
 * ActiveObjects entity for a custom field definition stored in the FOLIOCF table; it belongs to
 * exactly one folio and owns the value rows that reference it.
 */
package com.pridedor.folio.model.foliocustomfield;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;

import net.java.ao.OneToMany;
import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.StringLength;
import net.java.ao.schema.Table;

@Preload
@Table("FOLIOCF")
public interface FolioCustomFieldAO extends Entity
{
	@NotNull
	@Indexed
	FolioAO getFolio();
	void setFolio(FolioAO folioAO);
	
	@NotNull
	String getName();
	void setName(String name);
	
	/**
	 * Returns the FolioCustomFieldValueAO rows whose custom field reference points at this row.
	 */
	@OneToMany
	FolioCustomFieldValueAO[] getValues();
	
	boolean isRanking();
	void setRanking(boolean ranking);
	
	boolean isDisplay();
	void setDisplay(boolean display);
	
	boolean isDescendant();
	void setDescendant(boolean desc);

	boolean isRequired();
	void setRequired(boolean required);
	
	String getStyle();
	void setStyle(String style);
	
	/**
	 * Unlimited length so long option lists are not cut off by a column limit.
	 */
	@StringLength(StringLength.UNLIMITED)
	String getOptions();
	void setOptions(String options);
}
