/*
 * Converts external team records to models and back, holding commitment as a BigDecimal on the
 * model and as a double on the record.
 */
package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.team.ExternalTeam;
import com.pridedor.folio.model.team.ExternalTeamAO;

import java.math.BigDecimal;

import org.springframework.stereotype.Service;

@Service
public class ExternalTeamMapper extends AbstractAOMapper<ExternalTeamAO, ExternalTeam> {

    @Override
    public ExternalTeam toModel(ExternalTeamAO record) {
        ExternalTeam externalTeam = new ExternalTeam(record.getId());
        // Commitment must be non-null here and in update.
        externalTeam.setCommitment(BigDecimal.valueOf(record.getCommitment().doubleValue()));
        externalTeam.setExternalTeamId(record.getExternalTeamId());
        externalTeam.setReporter(record.getReporter());

        return externalTeam;
    }

    @Override
    public void update(ExternalTeam source, ExternalTeamAO target) {
        // Reporter is read in toModel but not written here, so update leaves the record's reporter
        // unchanged.
        target.setCommitment(source.getCommitment().doubleValue());
        target.setExternalTeamId(source.getExternalTeamId());
    }
}
