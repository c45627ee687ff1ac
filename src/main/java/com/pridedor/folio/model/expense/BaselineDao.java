/*
 * Spring service that creates, updates, loads, lists and copies baselines, converting between
 * BaselineAO rows and Baseline models with BaselineMapper. Lists are read by streaming the rows
 * that match a raw where clause, ordered newest first by creation date, so the first element is
 * taken as the current baseline. Updates record an audit entry that compares the stored state with
 * the new one. copyBaselines duplicates the baselines returned by getBaselines(folioId) into
 * another folio and returns pairs of old and new ids.
 */
package com.pridedor.folio.model.expense;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.FolioAO;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.exceptions.EntityNotFoundException;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.Validate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BaselineDao extends AuditedActiveObjectsDao<BaselineAO, Baseline> {

    @Autowired
    private BaselineMapper baselineMapper;

    public Baseline persist(FolioUser user, Map<String, Object> fieldsAsMap) {
        BaselineAO baselineAO = create(user, fieldsAsMap);
        return baselineMapper.toModel(baselineAO);
    }

    public Baseline update(FolioUser user, Baseline baseline) {
        Validate.notNull(baseline, "Baseline object must not be null when updating");
        BaselineAO baselineAO = loadAO(baseline.getId());
        if (baselineAO == null) {
            throw new EntityNotFoundException(FolioAO.class, baseline.getId());
        }
        // This snapshot must be taken before the mapper changes baselineAO. Otherwise the audit
        // would compare the new values with themselves.
        Baseline originalBaseline = baselineMapper.toModel(baselineAO);
        baselineMapper.update(baseline, baselineAO);
        baselineAO.save();
        auditChange(user, originalBaseline, baseline);
        // Returns the caller's object, not a model reloaded from the saved row.
        return baseline;
    }

    public Baseline load(Long id) {
        BaselineAO baselineAO = loadAO(id);
        return baselineAO == null ? null : baselineMapper.toModel(baselineAO);
    }

    @SuppressWarnings("unchecked")
    public List<Baseline> getBaselines(Long folioId) {
        // The only difference from getAllBaselines is the added notDeletedClause() condition. The
        // single ? takes folioId.
        return getBaselines(Query.select(all(Baseline.fields())).where(folioClause() + " AND " + notDeletedClause(), folioId).order(BaselineAO.CREATED + " DESC"));
    }

    @SuppressWarnings("unchecked")
    public List<Baseline> getAllBaselines(Long folioId) {
        return getBaselines(Query.select(all(Baseline.fields())).where(folioClause(), folioId).order(BaselineAO.CREATED + " DESC"));
    }

    @SuppressWarnings("unchecked")
    public List<Baseline> getBaselines(Long folioId, ExpenditureCollectionType expenditureType) {
        // folioId and expenditureType fill the two placeholders in that order.
        return getBaselines(Query.select(all(Baseline.fields())).where(folioClause() + " AND " + expenditureTypeClause() + " AND " +
                notDeletedClause(), folioId, expenditureType).order(BaselineAO.CREATED + " DESC"));
    }

    /**
     * Relies on the CREATED DESC ordering, so the most recently created match is the current one.
     * Returns none when no baseline matches.
     */
    public Maybe<Baseline> getCurrentBaseline(Long folioId, ExpenditureCollectionType expenditureType) {
        List<Baseline> baselines = getBaselines(folioId, expenditureType);
        if (baselines.isEmpty()) {
            return Option.none();
        }
        return Option.some(baselines.get(0));
    }

    /**
     * Returns null when there is no current baseline, so callers must handle a null id.
     */
    public Long getCurrentBaselineId(Long folioId, ExpenditureCollectionType expenditureType) {
        Maybe<Baseline> currentBaseline = getCurrentBaseline(folioId, expenditureType);
        Long baselineId = null;
        if (currentBaseline.isDefined()) {
            baselineId = currentBaseline.get().getId();
        }
        return baselineId;
    }

    /**
     * Only the rows returned by getBaselines(folioId), which include notDeletedClause(), are
     * passed to delete.
     */
    public void deleteBaselinesOfFolio(Long folioId) {
        for (Baseline baseline: getBaselines(folioId)) {
            delete(baseline);
        }
    }

    private String expenditureTypeClause() {
        return BaselineAO.EXPENDITURE_TYPE + " = ?";
    }

    private String folioClause() {
        return BaselineAO.FOLIO_ID + " = ?";
    }

    /**
     * Each streamed row is turned into a model inside the callback. The mapper's getters read
     * columns that the callers select through all(Baseline.fields()).
     */
    private List<Baseline> getBaselines(final Query query) {
        final List<Baseline> baselines = Lists.newArrayList();
        ao.stream(BaselineAO.class, query, new EntityStreamCallback<BaselineAO, Long>() {
            @Override
            public void onRowRead(BaselineAO baselineAO) {
                Baseline baseline = baselineMapper.toModel(baselineAO);
                baselines.add(baseline);
            }
        });
        return baselines;
    }

    /**
     * For example, source baselines 5 and 7 that are stored as new rows 12 and 13 give {5=12,
     * 7=13}. Each new row is created through persist with the same user.
     */
    public Map<Long, Long> copyBaselines(FolioUser user, Folio source, Folio destination) {
        Map<Long, Long> copiedBaselineIdMapping = Maps.newHashMap();
        List<Baseline> baselinesToCopy = getBaselines(source.getId());
        for (Baseline baselineToCopy : baselinesToCopy) {
            Baseline copiedBaseline = persist(user, baselineToCopy.copyToFolio(destination));
            copiedBaselineIdMapping.put(baselineToCopy.getId(), copiedBaseline.getId());
        }
        return copiedBaselineIdMapping;
    }
}
