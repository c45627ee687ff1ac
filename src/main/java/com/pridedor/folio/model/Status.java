/*
 * Holds a status identifier tied to one folio, as a copyable model. Its column-name constants are
 * shared with the code that queries and creates status rows. fields() lists the columns the DAO
 * selects, and createFieldsMap builds the map the DAO creates rows from.
 */
package com.pridedor.folio.model;

import com.pridedor.folio.model.audit.ReplicableModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

@Label("kt.folio.configure.status")
public class Status extends ReplicableModel<Status> {
    private static final long serialVersionUID = 6848383947642496303L;
    public static final String STATUS_ID = "STATUS_ID";
    public static final String FOLIO_ID = "FOLIO_ID";


    /**
     * Appends the two status columns to the base model's column list; StatusDao selects exactly
     * these columns, so a column left out here is not read by its queries.
     */
    public static String[] fields() {
        return (String[]) ArrayUtils.addAll(
                AbstractModel.fields(),
                new String[]{STATUS_ID, FOLIO_ID});
    }

    private String statusId;
    private Folio folio;

    public Status(Long id) {
        super(id);
    }

    @Override
    public Status copy() {
        // The copy gets a null id, so it stands for a new, unsaved status; the folio reference
        // itself is shared, not cloned.
        Status plannerStatus = new Status(null);
        plannerStatus.setFolio(folio);
        plannerStatus.setStatusId(statusId);
        return plannerStatus;
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public Folio getFolio() {
        return folio;
    }

    public void setFolio(Folio folio) {
        this.folio = folio;
    }

    /**
     * Ignores this status's own folio and id: the map pairs this status id with the target folio's
     * id, and a null folio throws NullPointerException.
     */
    public Map<String, Object> copyToFolio(Folio folio) {
        return createFieldsMap(getStatusId(), folio.getId());
    }

    /**
     * Keys are the column constants, so the map can be passed straight to StatusDao.persist.
     */
    public static Map<String, Object> createFieldsMap(String statusId, Long folioId) {
        Map<String, Object> fieldsMap = new HashMap<>();
        fieldsMap.put(STATUS_ID, statusId);
        fieldsMap.put(FOLIO_ID, folioId);
        return fieldsMap;
    }
}
