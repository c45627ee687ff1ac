/*
 * Builds an ActiveObjects query that selects folios matching every given portfolio field value,
 * joined by AND. A value whose field id is a DynamicField is compared against the folio column of
 * that name. Any other id is matched through its own join on the custom field value table, with at
 * most three such joins allowed. Soft-deleted folios and folios with DEFAULT_CONFIG set to true
 * are always excluded.
 */
package com.pridedor.folio.model.portfolio;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.foliocustomfield.FolioCustomFieldValueAO;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.schema.Table;

import org.apache.commons.lang3.StringUtils;

public class PortfolioDynamicQueryBuilder {
    private final List<PortfolioDynamicCF> dynamicCustomFields;

    /**
     * An empty list is rejected here, because build would otherwise start the WHERE clause with a
     * bare " AND ".
     */
    public PortfolioDynamicQueryBuilder(List<PortfolioDynamicCF> dynamicCustomFields) {
        if (dynamicCustomFields.isEmpty()) {
            throw new IllegalArgumentException("Dynamic custom fields must not be empty!");
        }
        this.dynamicCustomFields = dynamicCustomFields;
    }

    @Nonnull
    public Query build() {
        Query query = Query.select(StringUtils.join(Folio.fields(), ",")).alias(FolioAO.class, "FO");

        List<Object> params = Lists.newArrayList();
        StringBuilder where = new StringBuilder();
        // Counts custom field joins only. A DynamicField criterion does not use up a join slot.
        int joinCount = 0;
        for (PortfolioDynamicCF customField : dynamicCustomFields) {
            if (where.length() > 0)
                where.append(" AND ");
            DynamicField field = findDynamicField(customField.getFolioFieldId());
            if (field == null) {
                // Example: the entries [custom 12="x", dynamic, custom 15="y"] produce join
                // aliases CV and then CV1. The second join uses the CV2 mapping, and the clause
                // becomes "(CV.CUSTOM_FIELD_ID = ? AND CV.VALUE = ?) AND (FO.… = ?) AND
                // (CV1.CUSTOM_FIELD_ID = ? AND CV1.VALUE = ?)". The parameters are added in the
                // same order as the placeholders.
                String alias = getJoinAlias(joinCount);
                Class<? extends RawEntity<?>> cv = getJoinClass(joinCount);
                query.join(cv, alias + ".FOLIO_ID = FO.ID")
                        .alias(cv, alias);
                where.append("(").append(alias).append(".CUSTOM_FIELD_ID = ? AND ").append(alias).append(".VALUE = ?").append(")");
                params.add(customField.getFolioFieldId());
                params.add(customField.getFolioFieldValue());
                joinCount++;
            } else {
                where.append("(FO.").append(field.getName().toUpperCase()).append(" = ?)");
                params.add(field.convertValue(customField.getFolioFieldValue()));
            }
        }
        where.append(" AND FO.DELETED_DATE IS NULL AND (FO.DEFAULT_CONFIG IS NULL OR FO.DEFAULT_CONFIG = ?)");
        params.add(Boolean.FALSE);

        query.where(where.toString(), Iterables.toArray(params, Object.class));

        return query;
    }

    @Nullable
    private DynamicField findDynamicField(Long id) {
        return DynamicField.instanceOf(id.intValue());
    }

    private String getJoinAlias(int joinCount) {
        return joinCount == 0 ? "CV" : "CV" + joinCount;
    }

    /**
     * A fourth custom field criterion reaches the default branch and throws, since only three
     * mappings of the table exist.
     */
    private Class<? extends RawEntity<?>> getJoinClass(int joinCount) {
        switch (joinCount) {
            case 0:
                return FolioCustomFieldValueAO.class;
            case 1:
                return CV2.class;
            case 2:
                return CV3.class;
            default:
                throw new IllegalArgumentException("Portfolio dynamic query builder only support a maximum of 3 custom fields values as criteria!");
        }
    }


    // Further mappings of the custom field value table, so it can be joined more than once in one query.
    @Table("FOLIOCFVALUE")
    interface CV2 extends FolioCustomFieldValueAO {}

    @Table("FOLIOCFVALUE")
    interface CV3 extends FolioCustomFieldValueAO {}
}
