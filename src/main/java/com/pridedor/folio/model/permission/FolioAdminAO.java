/*
 * Maps the FOLIO_ADMIN table through Active Objects: a required, indexed link to a folio, a
 * required admin user key and three permission flags. The constants name the columns, and the
 * model and DAO use them as field-map keys and in where clauses.
 */
package com.pridedor.folio.model.permission;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;

import net.java.ao.Preload;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

@Table(value = "FOLIO_ADMIN")
@Preload( FolioAdminAO.ADMIN )
public interface FolioAdminAO extends Entity
{
    public static final String ADMIN = "ADMIN";
	public static final String CAN_READ = "CAN_READ";
    public static final String CAN_WRITE = "CAN_WRITE";
    public static final String CAN_ACCESS_RATES = "CAN_ACCESS_RATES";
	public static final String FOLIO_ID = "FOLIO_ID";
	
	@NotNull @Indexed
	public FolioAO getFolio();
	
	public void setFolio(FolioAO folio);
	
	@NotNull
	public String getAdmin();
	
	public void setAdmin(String admin);
	
	public boolean getCanRead();
	
	public void setCanRead(boolean canRead);
	
	public boolean getCanWrite();
	
	public void setCanWrite(boolean canWrite);

    public boolean getCanAccessRates();

    public void setCanAccessRates(boolean canAccessRates);


}
