/*
 * Models one user's permission on a portfolio: a user key and one audited write flag. fields() and
 * createFieldsMap() use PortfolioAdminAO's column names, so the model lines up with the
 * PORTFOLIO_ADMIN columns for both queries and row creation.
 */
package com.pridedor.folio.model.permission;

import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

@Label("kt.folio.admin")
public class PortfolioAdmin extends ReplicableModel<PortfolioAdmin>
{
    private String userKey;

    @Label("kt.folio.can.edit") @Audited
    private boolean canWrite;

    public static String[] fields(){
        // Base columns from AbstractModel plus ADMIN, CAN_WRITE and PORTFOLIO_ID, used as the
        // DAO's select list.
        return ArrayUtils.addAll(AbstractModel.fields(), PortfolioAdminAO.ADMIN, PortfolioAdminAO.CAN_WRITE, PortfolioAdminAO.PORTFOLIO_ID);
    }

    public PortfolioAdmin(Long id){
        super(id);
    }

    @Override
    public PortfolioAdmin copy(){
        // Only the user key and write flag are copied; the id is null and no portfolio is held.
        PortfolioAdmin copy = new PortfolioAdmin(null);
        copy.setCanWrite(canWrite);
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

    public boolean canWrite()
    {
        return canWrite;
    }

    public void setCanWrite(boolean canWrite)
    {
        this.canWrite = canWrite;
    }

    /**
     * ("u1", true, 3L) gives ADMIN=u1, CAN_WRITE=true, PORTFOLIO_ID=3, the map
     * PortfolioAdminDao.persist takes.
     */
    public static Map<String, Object> createFieldsMap(String user, boolean canWrite, Long portfolioId){
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(PortfolioAdminAO.ADMIN, user);
        map.put(PortfolioAdminAO.CAN_WRITE, canWrite);
        map.put(PortfolioAdminAO.PORTFOLIO_ID, portfolioId);
        return map;
    }
}
