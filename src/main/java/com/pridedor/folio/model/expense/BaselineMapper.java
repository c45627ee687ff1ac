/*
 * Converts between BaselineAO rows and Baseline models in both directions. toModel copies every
 * column, including the deleted date, into a new model keyed by the row id. update writes the six
 * editable fields onto an existing row. It does not touch the id or the deleted date, and it does
 * not save; BaselineDao calls save() afterwards.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.mappers.AbstractAOMapper;

import org.springframework.stereotype.Service;

@Service
public class BaselineMapper extends AbstractAOMapper<BaselineAO, Baseline> {

    @Override
    public Baseline toModel(BaselineAO record) {
        Baseline baseline = new Baseline(record.getId());
        baseline.setApprovedBy(record.getApprovedBy());
        baseline.setCreated(record.getCreated());
        baseline.setDescription(record.getDescription());
        baseline.setExpenditureType(record.getExpenditureType());
        baseline.setFolioId(record.getFolioId());
        baseline.setName(record.getName());
        // Carrying the deleted date lets callers of getAllBaselines tell deleted baselines apart.
        baseline.setDeletedDate(record.getDeletedDate());
        return baseline;
    }

    @Override
    public void update(Baseline source, BaselineAO target) {
        target.setApprovedBy(source.getApprovedBy());
        target.setCreated(source.getCreated());
        target.setDescription(source.getDescription());
        target.setExpenditureType(source.getExpenditureType());
        target.setFolioId(source.getFolioId());
        target.setName(source.getName());
    }
}
