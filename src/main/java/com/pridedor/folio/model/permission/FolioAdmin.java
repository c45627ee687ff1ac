/*
 * Holds one user's permissions on one folio: a user key plus read, write and rate-access flags,
 * with the flags marked for auditing and labelled for display. fields() and createFieldsMap() both
 * use FolioAdminAO's column names, so the same names serve as the DAO's select list and as the map
 * a new row is created from. The nested Predicates filter collections of admins by flag or by user
 * key.
 */
package com.pridedor.folio.model.permission;

import com.google.common.base.Predicate;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

@Label("kt.folio.admin")
public class FolioAdmin extends ReplicableModel<FolioAdmin>
{
	private static final long serialVersionUID = -6359763295455991894L;
	
	private String userKey;
	
	@Label("kt.folio.can.view") @Audited
	private boolean canRead;
	
	@Label("kt.folio.can.edit") @Audited
    private boolean canWrite;
	
	@Label("kt.folio.can.manage.rates") @Audited
    private boolean canAccessRates;

    public static String[] fields(){
	    // Appends this model's five columns to the base columns from AbstractModel; the DAO passes
	    // the result to all(...) when building its queries.
	    return ArrayUtils.addAll(AbstractModel.fields(), FolioAdminAO.ADMIN, FolioAdminAO.CAN_READ,
	                             FolioAdminAO.CAN_WRITE, FolioAdminAO.CAN_ACCESS_RATES, FolioAdminAO.FOLIO_ID);
    }

    public FolioAdmin(Long id){
        super(id);
    }

    @Override
    public FolioAdmin copy(){
        // The copy gets a null id and only the user key and three flags, since no folio is held on
        // this model; the target folio is supplied separately, as copyToFolio does.
        FolioAdmin copy = new FolioAdmin(null);
        copy.setCanRead(canRead);
        copy.setCanWrite(canWrite);
        copy.setCanAccessRates(canAccessRates);
        copy.setUserKey(userKey);
        return copy;
    }

    public String getUserKey()
	{
		return userKey;
	}

	public void setUserKey(String userKey)
	{
		this.userKey = userKey;
	}

	public boolean canRead()
	{
		return canRead;
	}

	public void setCanRead(boolean canRead)
	{
		this.canRead = canRead;
	}

    public boolean canWrite()
	{
		return canWrite;
	}

	public void setCanWrite(boolean canWrite)
	{
		this.canWrite = canWrite;
	}

    public boolean canAccessRates()
    {
        return canAccessRates;
    }

    public void setCanAccessRates(boolean canAccessRates)
    {
        this.canAccessRates = canAccessRates;
    }

    public Map<String, Object> copyToFolio(Folio folio){
        // Only the folio's id is read, so folio must not be null.
        return createFieldsMap(userKey, canRead, canWrite, canAccessRates, folio.getId());
    }

	/**
	 * Keys are FolioAdminAO column names, ready for FolioAdminDao.persist: ("u1", true, false,
	 * false, 12L) gives ADMIN=u1, CAN_READ=true, CAN_WRITE=false, CAN_ACCESS_RATES=false,
	 * FOLIO_ID=12.
	 */
	public static Map<String, Object> createFieldsMap(String user, boolean canRead, boolean canWrite, boolean canAccessRates, Long folioId){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(FolioAdminAO.ADMIN, user);
        map.put(FolioAdminAO.CAN_READ, canRead);
		map.put(FolioAdminAO.CAN_WRITE, canWrite);
        map.put(FolioAdminAO.CAN_ACCESS_RATES, canAccessRates);
		map.put(FolioAdminAO.FOLIO_ID, folioId);
		return map;
	}

    public static class Predicates {
        /**
         * Unlike hasUserKey, this predicate and canWrite call straight into the admin, so a null
         * element in the filtered collection throws a NullPointerException.
         */
        public static Predicate<FolioAdmin> canAccessRates(){
            return new Predicate<FolioAdmin>() {
                @Override
                public boolean apply(FolioAdmin folioAdmin) {
                    return folioAdmin.canAccessRates();
                }
            };
        }

        public static Predicate<FolioAdmin> canWrite(){
            return new Predicate<FolioAdmin>() {
                @Override
                public boolean apply(FolioAdmin folioAdmin) {
                    return folioAdmin.canWrite();
                }
            };
        }

        public static Predicate<FolioAdmin> hasUserKey(final String userKey){
            return new Predicate<FolioAdmin>() {
                @Override
                public boolean apply(FolioAdmin folioAdmin) {
                    // A null admin never matches, while StringUtils.equals treats two nulls as
                    // equal, so hasUserKey(null) matches an admin whose user key is null.
                    return folioAdmin != null && StringUtils.equals(userKey, folioAdmin.getUserKey());
                }
            };
        }
    }
}
