/*
 * Converts StatusAO records to Status models and copies a model's status id back onto a record.
 * update leaves the record's id and deleted date as they are.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.Status;
import com.pridedor.folio.model.StatusAO;

import org.springframework.stereotype.Service;

/**
 * This class maps the {@link StatusAO} active object into its transit
 * object.
 */
@Service
public class StatusMapper extends AbstractAOMapper<StatusAO,Status> {

    @Override
    public Status toModel(StatusAO statusAO) {
        // There is no null check, so a null record throws NullPointerException.
        Status status = new Status(statusAO.getId());
        status.setStatusId(statusAO.getStatusId());
        status.setDeletedDate(statusAO.getDeletedDate());
        return status;
    }

    @Override
    public void update(Status source, StatusAO target) {
        target.setStatusId(source.getStatusId());
    }
}
