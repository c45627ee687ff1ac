/*
 * Declares the DAO operations that take the acting user, so that creation and soft deletion can be
 * audited, plus hard delete by model or by entities.
 */
package com.pridedor.folio.model.audit;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.user.FolioUser;

import java.util.Map;

public interface AuditedDao<E extends Entity, M extends ReplicableModel<M>> {

	E create(FolioUser user, Map<String, Object> fields);
	
	void delete(M model);
	
	void delete(E... entities);

	void softDelete(FolioUser user, long id);

	void softDelete(FolioUser user, M model);

	void softDelete(FolioUser user, E... entities);
}
