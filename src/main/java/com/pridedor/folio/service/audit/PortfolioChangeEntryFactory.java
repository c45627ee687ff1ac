/*
 * Turns recorded audit changes into ChangeEntry rows for a portfolio's history, picking a
 * localized description by the kind of entity that changed. The folio overload yields none for
 * every change. The portfolio overload fills the base entry, adds the description, and drops the
 * change when that description is blank; otherwise it copies the old and new values. For admin
 * changes the admin record is loaded so its user key can go into the text.
 */
package com.pridedor.folio.service.audit;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.audit.Change;
import com.pridedor.folio.model.permission.PortfolioAdmin;
import com.pridedor.folio.model.permission.PortfolioAdminDao;
import com.pridedor.folio.model.portfolio.Portfolio;
import com.pridedor.folio.model.portfolio.PortfolioDynamicCF;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;
import com.pridedor.folio.web.rest.folio.audit.ChangeEntry;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PortfolioChangeEntryFactory extends AbstractChangeEntryFactory {

    @Autowired
    private PortfolioAdminDao portfolioAdminDao;

    @Override
    public Maybe<ChangeEntry> buildChangeEntry(FolioUser user, Folio entity, Change change) {
        return Option.none();
    }

    @Override
    public Maybe<ChangeEntry> buildChangeEntry(FolioUser user, Portfolio portfolio, Change change) {
        ChangeEntry changeEntry = buildBaseChangeEntry(user, change);
        changeEntry.description = getDescription(change, user.getI18n());

        // A blank description means the change has nothing to show, so callers get none rather
        // than an empty row.
        if (StringUtils.isBlank(changeEntry.description)) {
            return Option.none();
        }

        changeEntry.oldValue = change.getOldValue();
        changeEntry.newValue = change.getNewValue();

        return Option.some(changeEntry);
    }

    private String getDescription(Change change, I18n i18n) {
        if (change.isOnEntity(Portfolio.class)) {
            return change.getSummary(i18n);
        } else if (change.isOnEntity(PortfolioAdmin.class)) {
            // The load result may be null, for example when the admin record is gone; the
            // description is then built with a null user key.
            PortfolioAdmin portfolioAdmin = portfolioAdminDao.load(change.getEntityId());

            return change.getDescription(i18n, portfolioAdmin != null ? portfolioAdmin.getUserKey() : null);
        } else if (change.isOnEntity(PortfolioDynamicCF.class) && StringUtils.isNotEmpty(change.getField())) {
            return change.getDescription(i18n, String.format("(%s)", change.getField()));
        }

        return change.getDescription(i18n);
    }

}
