/*
 * Reads and writes FolioAdminAO rows through Active Objects and hands them back as FolioAdmin
 * models via FolioAdminMapper. persist creates a row from a column-keyed map; update writes a
 * changed model and passes the old and new states to auditChange. Every lookup builds a Query over
 * FolioAdmin.fields() with FOLIO_ID = ?, optionally narrowed by admin key and notDeletedClause(),
 * and streams the rows into a list.
 */
package com.pridedor.folio.model.permission;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.expense.PositionAO;
import com.pridedor.folio.model.mappers.FolioAdminMapper;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioAdminDao extends
        AuditedActiveObjectsDao<FolioAdminAO, FolioAdmin>
{

	@Autowired
	private FolioAdminMapper folioAdminMapper;

	public FolioAdmin persist(FolioUser createdBy, Map<String, Object> fields){
		FolioAdminAO baseModel = create(createdBy, fields);
		return folioAdminMapper.toModel(baseModel);
	}

	public FolioAdmin load(Long id){
		FolioAdminAO folioAdminAO = loadAO(id);
		if (folioAdminAO != null){
			return folioAdminMapper.toModel(folioAdminAO);
		}
		return null;
	}
	
	/**
	 * Updates the existing folioAdmin, throwing an EntityNotFoundException if the Folio admin does not exist.
	 */
	public FolioAdmin update(FolioUser user, FolioAdmin folioAdmin) {
        Validate.notNull(folioAdmin, "FolioAdmin object must not be null when updating");
        // The model's id picks the row; if none is found, the exception is thrown before anything
        // is written.
        FolioAdminAO folioAdminAO = loadAO(folioAdmin.getId());
        if (folioAdminAO == null) {
            throw new EntityNotFoundException(PositionAO.class, folioAdmin.getId());
        }
        // The old state is turned into a model before the mapper copies the new values onto the
        // row, so auditChange receives the states before and after.
        FolioAdmin folioAdminOld = folioAdminMapper.toModel(folioAdminAO);
        folioAdminMapper.update(folioAdmin, folioAdminAO);
        folioAdminAO.save();
        auditChange(user, folioAdminOld, folioAdmin);
        // Returns the argument itself, not a fresh load of the saved row.
        return folioAdmin;
    }
	
	public FolioAdmin getAdmin(long folioId, String userKey){
		// Placeholders bind in order, so getAdmin(7, "u1") asks for FOLIO_ID 7 and ADMIN u1 plus
		// the not-deleted condition; no match gives null, and several give only the first
		// streamed.
		List<FolioAdmin> admins = getFolioAdmins(Query.select(all(FolioAdmin.fields())).where(folioClause() + " AND " +
                FolioAdminAO.ADMIN + " = ? AND " + notDeletedClause(), folioId, userKey));
        return admins.isEmpty() ? null : admins.get(0);
	}
	
	public List<FolioAdmin> getAdmins(final long folioId){
		return getFolioAdmins(folioClause() + " AND " +	notDeletedClause(), folioId);
	}

    /**
     * Same as getAdmins but without notDeletedClause(), so it keeps rows that clause would drop.
     */
    public List<FolioAdmin> getAllAdmins(final Long folioId) {
        return getFolioAdmins(folioClause(), folioId);
    }

    private List<FolioAdmin> getFolioAdmins(String whereClause, Object... queryParams){
        return getFolioAdmins(Query.select(all(FolioAdmin.fields())).where(whereClause, queryParams));
    }

    public List<FolioAdmin> getFolioAdmins(Query query){
        final List<FolioAdmin> folioAdmins = Lists.newArrayList();

        // Each row is mapped as it is read; the list is final so the anonymous callback can add to
        // it.
        ao.stream(FolioAdminAO.class, query, new EntityStreamCallback<FolioAdminAO, Long>()
        {
            @Override
            public void onRowRead(FolioAdminAO folioAdmin)
            {
                folioAdmins.add(folioAdminMapper.toModel(folioAdmin));
            }
        });
        return folioAdmins;
    }

    @Override
    public void delete(Long id) {
        delete(loadAO(id));
    }

    private String folioClause(){
		return FolioAdminAO.FOLIO_ID + " = ?";
	}

}
