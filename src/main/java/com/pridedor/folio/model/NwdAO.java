/*
 * Active Objects entity for the NWDS table: a required date tied to a required, indexed folio,
 * with DATE preloaded on each row.
 */
package com.pridedor.folio.model;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Preload("DATE")
@Table("NWDS")
public interface NwdAO extends Entity {
	@NotNull
	@Indexed
	FolioAO getFolio();

	void setFolio(FolioAO folio);

    @NotNull
    Date getDate();

    void setDate(Date date);

}
