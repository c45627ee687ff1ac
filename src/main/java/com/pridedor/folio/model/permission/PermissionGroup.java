/*
 * Models a group granted rights on a folio: the group name plus audited write and rate-access
 * flags, with no read flag, unlike FolioAdmin. fields() and createFieldsMap() use
 * PermissionGroupAO's column names, so the select list and the creation map line up with the
 * FOLIO_PERM_GROUP columns. The nested Predicates filter collections of groups by either flag.
 */
package com.pridedor.folio.model.permission;

import com.google.common.base.Predicate;
import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

@Label("kt.folio.super.admins")
public class PermissionGroup extends ReplicableModel<PermissionGroup>
{
    @Label("kt.folio.super.admin")
    @Audited
    private String name;

    @Label("kt.folio.can.edit")
    @Audited
    private boolean canWrite;

    @Label("kt.folio.can.manage.rates")
    @Audited
    private boolean canAccessRates;

    public static String[] fields()
    {
        return ArrayUtils.addAll(AbstractModel.fields(), PermissionGroupAO.GRANTED_GROUP, PermissionGroupAO.FOLIO_ID, PermissionGroupAO.CAN_WRITE,
                PermissionGroupAO.CAN_ACCESS_RATES);
    }

    public PermissionGroup(Long id){
        super(id);
    }

    @Override
    public PermissionGroup copy()
    {
        // The copy has a null id and no folio; the folio id is supplied when a row is built with
        // createFieldsMap.
        PermissionGroup adminGroup = new PermissionGroup(null);
        adminGroup.setCanWrite(canWrite);
        adminGroup.setCanAccessRates(canAccessRates);
        adminGroup.setName(name);
        return adminGroup;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean getCanWrite()
    {
        return canWrite;
    }

    public void setCanWrite(boolean canWrite)
    {
        this.canWrite = canWrite;
    }

    public boolean getCanAccessRates()
    {
        return canAccessRates;
    }

    public void setCanAccessRates(boolean canAccessRates)
    {
        this.canAccessRates = canAccessRates;
    }

    /**
     * Argument order differs from FolioAdmin's: ("devs", 5L, true, false) gives
     * GRANTED_GROUP=devs, FOLIO_ID=5, CAN_WRITE=true, CAN_ACCESS_RATES=false, ready for
     * PermissionGroupDao.persist.
     */
    public static Map<String, Object> createFieldsMap(String grantedGroup, Long folioId, boolean canWrite, boolean canAccessRates){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(PermissionGroupAO.GRANTED_GROUP, grantedGroup);
        map.put(PermissionGroupAO.FOLIO_ID, folioId);
        map.put(PermissionGroupAO.CAN_WRITE, canWrite);
        map.put(PermissionGroupAO.CAN_ACCESS_RATES, canAccessRates);
        return map;
    }
    
    public static class Predicates {
        /**
         * Neither predicate checks for null, so a null group in the filtered collection throws a
         * NullPointerException.
         */
        public static Predicate<PermissionGroup> canAccessRates(){
            return new Predicate<PermissionGroup>() {
                public boolean apply(PermissionGroup input) {
                    return input.getCanAccessRates();
                }
            };
        }

        public static Predicate<PermissionGroup> canWrite(){
           return  new Predicate<PermissionGroup>() {
               public boolean apply(PermissionGroup input) {
                   return input.getCanWrite();
               }
           };
        }
    }
}
