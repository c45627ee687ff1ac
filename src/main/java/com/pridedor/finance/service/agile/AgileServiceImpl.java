/*
 * Supplies the Spring service bean for the AgileService contract, which has three calls that each
 * take the acting FolioUser: enabling the service, reading an AgileEntry status and synchronizing
 * a Folio. The @Service stereotype lets component scanning register this class, so code that
 * injects AgileService receives it.
 */
package com.pridedor.finance.service.agile;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.web.client.agile.AgileEntry;
import com.pridedor.folio.web.client.agile.AgileService;

import org.apache.commons.lang3.NotImplementedException;
import org.springframework.stereotype.Service;

@Service
public class AgileServiceImpl implements AgileService {
    @Override
    public ServiceOutcome<Boolean> enableService(FolioUser user) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public AgileEntry getAgileStatus(FolioUser user) {
        throw new NotImplementedException("Not implemented yet.");
    }

    @Override
    public ServiceOutcome<Folio> synchronizeFolio(FolioUser user, Folio folio) {
        throw new NotImplementedException("Not implemented yet.");
    }
}
