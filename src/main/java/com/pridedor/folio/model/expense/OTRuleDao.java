/*
 * Loads, searches, creates, updates and deletes overtime rules, mapping entities to models through
 * OTRuleMapper. Updates and deletes rely on the audited base DAO. The name searches scan every
 * non-deleted rule in memory. delete first removes the rule's folio associations and then
 * delegates to the base delete.
 */
package com.pridedor.folio.model.expense;

import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.mappers.OTRuleMapper;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.db.AoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.java.ao.Query;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OTRuleDao extends AuditedActiveObjectsDao<OTRuleAO, OTRule> {

    @Autowired
    private OTRuleMapper otRuleMapper;

    public OTRule load(Long id) {
        // A null id returns null without querying.
        OTRuleAO otRuleAO = id != null ? loadAO(id) : null;
        return otRuleAO != null ? otRuleMapper.toModel(otRuleAO) : null;
    }

    /**
     * @return non-deleted overtime rules whose name contains the query, ignoring case, sorted with the given comparator
     */
    public List<OTRule> findByPartialName(String nameQuery, Comparator comparator) {
        List<OTRule> rules = new ArrayList<>();
        // The database sorts by name, and the comparator then re-sorts. Ordering.sortedCopy is
        // stable, so rules the comparator ranks equal keep their name order.
        List<OTRuleAO> otRuleAOs = Arrays.asList(ao.find(OTRuleAO.class,
                Query.select().where(notDeletedClause()).order("NAME ASC")));

        for (OTRuleAO ao : otRuleAOs) {
            // A null query becomes "", which matches every rule. The query "ot" matches a rule
            // named "Weekend OT".
            if (ao.getName().toLowerCase().contains(StringUtils.defaultString(nameQuery).toLowerCase())) {
                rules.add(otRuleMapper.toModel(ao));
            }
        }

        return Ordering.from(comparator).sortedCopy(rules);
    }

    public OTRule findByExactName(String nameQuery) {
        // This query has no ORDER BY, so if several rules match the name ignoring case, which one
        // is returned is not defined.
        List<OTRuleAO> otRuleAOs = Arrays.asList(ao.find(OTRuleAO.class, Query.select().where(notDeletedClause())));

        for (OTRuleAO ao : otRuleAOs) {
            // Only the query is trimmed. Stored names are compared as they are.
            if (ao.getName().equalsIgnoreCase(StringUtils.stripToEmpty(nameQuery))) {
                return otRuleMapper.toModel(ao);
            }
        }
        return null;
    }

    public OTRule persist(FolioUser user, Map<String, Object> fields) {
        OTRuleAO otRuleAO = create(user, fields);
        return otRuleMapper.toModel(otRuleAO);
    }


    /**
     * Update {@link com.pridedor.folio.model.expense.OTRule} with given data and audit the changes
     *
     * @param user         {@link FolioUser} performing the change
     * @param overtimeRule {@link OTRule} to update
     */
    public OTRule update(FolioUser user, OTRule overtimeRule) {
        Validate.notNull(overtimeRule, "OTRule object must not be null when updating");

        OTRuleAO otRuleAO = loadAO(overtimeRule.getId());
        if (otRuleAO == null) {
            throw new EntityNotFoundException(FolioAO.class, overtimeRule.getId());
        }

        // The current state is captured before the mapper overwrites the entity, so the audit can
        // compare old values with new ones.
        OTRule originalOvertimeRule = otRuleMapper.toModel(otRuleAO);

        otRuleMapper.update(overtimeRule, otRuleAO);
        otRuleAO.save();

        // Auditing happens only after a successful save.
        auditChange(user, originalOvertimeRule, overtimeRule);

        // Returns the caller's object, not a reload from the database.
        return overtimeRule;
    }

    @Override
    public void delete(Long otRuleId) {
        // Join rows are removed before the base delete, so no folio association is left pointing
        // at the rule.
        OTRuleToFolioAO[] otRuleToFolioAOs = getOTRuleAssociations(otRuleId);
        if (otRuleToFolioAOs != null) {
            AoUtils.deleteEntitiesSafely(ao, otRuleToFolioAOs);
        }
        super.delete(otRuleId);
    }

    public int getPositionsCountFor(Long ruleId) {
        // Counts PositionAO rows joined to this rule through OTRuleQueryBuilder's query.
        return ao.count(PositionAO.class, OTRuleQueryBuilder.query().getOTRulePositions(ruleId));
    }

    private OTRuleToFolioAO[] getOTRuleAssociations(Long ruleId) {
        Query query = Query.select().alias(OTRuleToFolioAO.class, "OTR")
                .where("OTR.OTRULE_ID = ?", ruleId);
        return ao.find(OTRuleToFolioAO.class, query);
    }

    public List<OTRule> getAllOvertimeRules() {
        // Unlike the name searches, this applies no notDeletedClause and maps every stored rule.
        OTRuleAO[] otRuleAOs = ao.find(OTRuleAO.class);
        List<OTRule> otRules = Lists.newArrayList();
        for (OTRuleAO otRuleAO : otRuleAOs) {
            otRules.add(otRuleMapper.toModel(otRuleAO));
        }
        return otRules;
    }
}
