/*
 * ActiveObjects entity in FOLIOCFVALUE holding one folio's value for one custom field; both
 * references are indexed for lookups by folio or by field, and none of the three columns may be
 * null.
 */
package com.pridedor.folio.model.foliocustomfield;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload
@Table("FOLIOCFVALUE")
public interface FolioCustomFieldValueAO extends Entity
{
	@NotNull
	@Indexed
	FolioAO getFolio();
	void setFolio(FolioAO folioAO);
	
	@NotNull
	@Indexed
	FolioCustomFieldAO getCustomField();
	void setCustomField(FolioCustomFieldAO customFieldAO);

	@NotNull
	String getValue();
	void setValue(String value);
}
