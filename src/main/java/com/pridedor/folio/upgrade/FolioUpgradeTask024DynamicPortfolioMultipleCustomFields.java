/*
 * Moves each non-deleted portfolio that has a single legacy field id and value onto the dynamic
 * custom field association. Matching rows are streamed into small holders before any writes
 * happen. Each holder then becomes a one-element list of CustomFieldEntry, which is passed to
 * PortfolioDynamicCFDao. The entry's style comes from a built-in DynamicField when the id matches
 * one, otherwise from the stored folio custom field, and falls back to TEXT.
 */
package com.pridedor.folio.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.customfield.CustomFieldStyle;
import com.pridedor.folio.model.foliocustomfield.FolioCustomField;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldDao;
import com.pridedor.folio.model.portfolio.DynamicField;
import com.pridedor.folio.model.portfolio.PortfolioAO;
import com.pridedor.folio.model.portfolio.PortfolioDynamicCFDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.I18nFactoryService;
import com.pridedor.folio.web.rest.ValueEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;

import java.util.Collections;
import java.util.List;

import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FolioUpgradeTask024DynamicPortfolioMultipleCustomFields extends AbstractFolioUpgradeTask {

    @Autowired
    private ActiveObjects ao;

    @Autowired
    private PortfolioDynamicCFDao portfolioDynamicCFDao;

    @Autowired
    private I18nFactoryService i18nFactoryService;

    @Autowired
    private FolioCustomFieldDao folioCustomFieldDao;

    @Override
    protected void performUpgrade() throws Exception {
        final List<PortfolioHolder> portfolios = Lists.newArrayList();
        // Only these three columns are selected, which are exactly the ones PortfolioHolder reads.
        // The NOT NULL filter means every holder carries a field id.
        final Query query = Query.select(StringUtils.join(new String[]{"ID", "FOLIO_FIELD_ID", "FOLIO_FIELD_VALUE"}, ","))
                .where("FOLIO_FIELD_ID IS NOT NULL AND DELETED_DATE IS NULL");

        // The values are copied out of each streamed entity so the loop below works on plain
        // fields.
        ao.stream(PortfolioAO.class, query, portfolioAO -> portfolios.add(new PortfolioHolder(portfolioAO)));

        // When no portfolio matches, nothing is written and only this message is logged.
        if (portfolios.isEmpty()) {
            log.info("No dynamic porftolios to upgrade.");
            return;
        }

        final FolioUser sysUser = FolioUser.systemUser(i18nFactoryService.getI18n());
        for (PortfolioHolder portfolio : portfolios) {
            // Each portfolio gets exactly one entry, built from its single legacy field id and
            // value.
            final CustomFieldEntry entry = new CustomFieldEntry();
            entry.id = portfolio.customFieldId;
            entry.value = new ValueEntry(portfolio.customFieldValue);
            // customFieldId is unboxed to long here; the query's NOT NULL filter keeps that
            // unboxing from meeting null.
            entry.style = getCustomFieldStyle(sysUser, portfolio.customFieldId);

            // The value count logged after this loop is the number of holders, not a count of
            // successful associations.
            portfolioDynamicCFDao.associateDynamicCustomFields(sysUser, portfolio.id, Collections.singletonList(entry));
        }

        log.info(String.format("%s dynamic portfolio(s) upgraded.", portfolios.size()));
    }

    private CustomFieldStyle getCustomFieldStyle(FolioUser user, long folioFieldId) {
        // Built-in dynamic fields are checked first after narrowing the id to int, so an id that
        // matches a built-in never reaches the folio custom field lookup.
        final DynamicField field = DynamicField.instanceOf((int) folioFieldId);

        if (field != null) {
            return field.toFolioCustomField(user.getI18n()).getFieldStyle();
        }

        final FolioCustomField customField = folioCustomFieldDao.getFolioCustomField(folioFieldId);

        // An id that matches neither a built-in field nor a stored custom field defaults to TEXT
        // style.
        return customField == null ? CustomFieldStyle.TEXT : customField.getFieldStyle();
    }

    /**
     * Immutable copy of the three selected portfolio columns.
     */
    static class PortfolioHolder {
        final Long id;
        final Long customFieldId;
        final String customFieldValue;

        PortfolioHolder(PortfolioAO portfolio) {
            this.id = portfolio.getId();
            this.customFieldId = portfolio.getFolioFieldId();
            this.customFieldValue = portfolio.getFolioFieldValue();
        }
    }
}
