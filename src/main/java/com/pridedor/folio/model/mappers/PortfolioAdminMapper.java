package com.pridedor.folio.model.mappers;

import com.pridedor.folio.model.permission.PortfolioAdmin;
import com.pridedor.folio.model.permission.PortfolioAdminAO;

import org.springframework.stereotype.Service;

/**
 * This class maps the {@link PortfolioAdminAO} active object into its transit
 * {@link PortfolioAdmin} object.
 */
@Service
public class PortfolioAdminMapper extends AbstractAOMapper<PortfolioAdminAO, PortfolioAdmin> {

    /**
     * Transforms a PortfolioAdmin active object into a PortfolioAdmin transit object
     * @param portfolioAdminAO Active Object to transform
     * @return PortfolioAdmin instance
     */
    @Override
    public PortfolioAdmin toModel(PortfolioAdminAO portfolioAdminAO) {
        // Unlike the other mappers' null guards, this dereferences the record at once, so it must
        // not be null.
        PortfolioAdmin portfolioAdmin = new PortfolioAdmin(portfolioAdminAO.getId());
        portfolioAdmin.setUserKey(portfolioAdminAO.getAdmin());
        portfolioAdmin.setCanWrite(portfolioAdminAO.getCanWrite());
        portfolioAdmin.setDeletedDate(portfolioAdminAO.getDeletedDate());
        return portfolioAdmin;
    }

    /**
     * Only the user key and write flag are copied; the id and deleted date on the target are left
     * as they are.
     */
    @Override
    public void update(PortfolioAdmin source, PortfolioAdminAO target) {
        target.setAdmin(source.getUserKey());
        target.setCanWrite(source.canWrite());
    }
}
