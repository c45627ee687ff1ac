/*
 * Reads and writes PortfolioAdminAO rows through Active Objects and returns them as PortfolioAdmin
 * models via PortfolioAdminMapper. persist creates a row from a column-keyed map built by
 * PortfolioAdmin.createFieldsMap; update saves a changed model and hands the old and new states to
 * auditChange. Lookups filter on PORTFOLIO_ID = ?, optionally with the admin key and
 * notDeletedClause(), and stream matching rows into a list.
 */
package com.pridedor.folio.model.permission;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.expense.PositionAO;
import com.pridedor.folio.model.mappers.PortfolioAdminMapper;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Same pattern as FolioAdminDao, but keyed by portfolio.
 */
@Service
public class PortfolioAdminDao extends AuditedActiveObjectsDao<PortfolioAdminAO, PortfolioAdmin>
{
    @Autowired
    private PortfolioAdminMapper portfolioAdminMapper;

    public PortfolioAdmin persist(FolioUser createdBy, Map<String, Object> fields){
        PortfolioAdminAO baseModel = create(createdBy, fields);
        return portfolioAdminMapper.toModel(baseModel);
    }

    public PortfolioAdmin load(Long id){
        PortfolioAdminAO portfolioAdminAO = loadAO(id);
        if (portfolioAdminAO != null){
            return portfolioAdminMapper.toModel(portfolioAdminAO);
        }
        return null;
    }

    /**
     * Updates the existing portfolioAdmin, throwing an EntityNotFoundException if the portfolio admin does not exist.
     */
    public PortfolioAdmin update(FolioUser user, PortfolioAdmin portfolioAdmin) {
        Validate.notNull(portfolioAdmin, "PortfolioAdmin object must not be null when updating");
        // The id on the model chooses the row; a missing row stops here with the exception, so
        // nothing is saved or audited.
        PortfolioAdminAO portfolioAdminAO = loadAO(portfolioAdmin.getId());
        if (portfolioAdminAO == null) {
            throw new EntityNotFoundException(PositionAO.class, portfolioAdmin.getId());
        }
        // Read before the mapper copies the new values onto the row, so the audit entry has the
        // state as it was.
        PortfolioAdmin portfolioAdminOld = portfolioAdminMapper.toModel(portfolioAdminAO);
        portfolioAdminMapper.update(portfolioAdmin, portfolioAdminAO);
        portfolioAdminAO.save();
        auditChange(user, portfolioAdminOld, portfolioAdmin);
        // The caller gets back its own object, not a reload of the stored row.
        return portfolioAdmin;
    }

    public PortfolioAdmin getAdmin(long portfolioId, String userKey){
        // With duplicate rows only the first is returned.
        List<PortfolioAdmin> admins = getPortfolioAdmins(Query.select(all(PortfolioAdmin.fields())).where(portfolioClause() + " AND " +
                PortfolioAdminAO.ADMIN + " = ? AND " + notDeletedClause(), portfolioId, userKey));
        // getAdmin(3, "u1") binds 3 to PORTFOLIO_ID and u1 to ADMIN, in that order; no match gives
        // null.
        return admins.isEmpty() ? null : admins.get(0);
    }

    /**
     * Soft-deleted rows are excluded.
     */
    public List<PortfolioAdmin> getAdmins(final long portfolioId){
        return getPortfolioAdmins(portfolioClause() + " AND " +	notDeletedClause(), portfolioId);
    }

    /**
     * Takes a boxed Long, unlike getAdmins, and leaves out notDeletedClause(), so it also returns
     * rows that clause would drop.
     */
    public List<PortfolioAdmin> getAllAdmins(final Long portfolioId) {
        return getPortfolioAdmins(portfolioClause(), portfolioId);
    }

    private List<PortfolioAdmin> getPortfolioAdmins(String whereClause, Object... queryParams){
        // Every lookup selects the same column list from PortfolioAdmin.fields(), so the mapper
        // always gets the same columns.
        return getPortfolioAdmins(Query.select(all(PortfolioAdmin.fields())).where(whereClause, queryParams));
    }

    public List<PortfolioAdmin> getPortfolioAdmins(Query query){
        final List<PortfolioAdmin> portfolioAdmins = Lists.newArrayList();

        // Each streamed row is mapped at once; the list is final so the anonymous callback may add
        // to it.
        ao.stream(PortfolioAdminAO.class, query, new EntityStreamCallback<PortfolioAdminAO, Long>()
        {
            @Override
            public void onRowRead(PortfolioAdminAO portfolioAdminAO)
            {
                portfolioAdmins.add(portfolioAdminMapper.toModel(portfolioAdminAO));
            }
        });
        return portfolioAdmins;
    }


    @Override
    public void delete(Long id) {
        // Looks up the row by id and passes it to the base class delete.
        delete(loadAO(id));
    }

    private String portfolioClause(){
        return PortfolioAdminAO.PORTFOLIO_ID + " = ?";
    }

}
