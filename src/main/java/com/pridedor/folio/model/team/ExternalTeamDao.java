/*
 * Spring-managed data access for external teams, built on AuditedActiveObjectsDao, which reads
 * rows as ExternalTeamAO and turns them into ExternalTeam through ExternalTeamMapper. Folio
 * lookups come in two forms: one also filtered by notDeletedClause() and one by folio alone, both
 * streamed into lists. Creation takes a field map like the one ExternalTeam.createFieldsMap
 * returns. Updates record an audit entry comparing the stored state with the new one.
 */
package com.pridedor.folio.model.team;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.audit.AuditedActiveObjectsDao;
import com.pridedor.folio.model.mappers.ExternalTeamMapper;
import com.pridedor.folio.model.user.FolioUser;

import java.util.List;
import java.util.Map;

import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ExternalTeamDao extends AuditedActiveObjectsDao<ExternalTeamAO, ExternalTeam> {

    @Autowired
    private ExternalTeamMapper externalTeamMapper;

    /**
     * loadAO runs before the id check, so a null id still reaches it; a model is returned only for
     * a non-null id.
     */
    public ExternalTeam load(Long id) {
        ExternalTeamAO externalTeamAO = loadAO(id);
        if (id != null) {
            return externalTeamMapper.toModel(externalTeamAO);
        }

        return null;
    }

    /**
     * Returns only the folio's rows that also pass notDeletedClause().
     */
    public List<ExternalTeam> getExternalTeams(Long folioId) {
        return getExternalTeams(nonDeletedFolioClause(), folioId);
    }

    public List<ExternalTeam> getAllExternalTeams(Folio folio) {
        return getAllExternalTeams(folio.getId());
    }

    /**
     * Returns every row of the folio, with no notDeletedClause() filter.
     */
    public List<ExternalTeam> getAllExternalTeams(Long folioId) {
        return getExternalTeams(folioClause(), folioId);
    }

    public ExternalTeam persist(FolioUser user, Map<String, Object> fields) {
        logDebug("creating a new entity of type %s with fields %s", entityType.getName(), fields);
        ExternalTeamAO externalTeamAO = create(user, fields);
        return externalTeamMapper.toModel(externalTeamAO);
    }

    /**
     * Counts other teams in the folio with the same external team id. When id is set, that row
     * itself is excluded, so a team being edited does not count as its own duplicate. Parameters
     * bind in order: folioId, then id, then teamId.
     */
    public boolean isDuplicate(Long folioId, Long id, Integer teamId) {
        if (id != null) {
            return ao.count(ExternalTeamAO.class, Query.select().where(nonDeletedFolioClause() + " AND ID <> ? AND EXTERNAL_TEAM_ID = ?", folioId, id, teamId)) > 0;
        } else {
            return ao.count(ExternalTeamAO.class, Query.select().where(nonDeletedFolioClause() + " AND EXTERNAL_TEAM_ID = ?", folioId, teamId)) > 0;
        }
    }

    public ExternalTeam update(FolioUser user, ExternalTeam externalTeam) {
        // The stored state is mapped before the mapper writes the changes, so auditChange sees
        // both old and new values; the returned model is re-read from the saved AO.
        ExternalTeamAO externalTeamAO = loadAO(externalTeam.getId());
        ExternalTeam originalExternalTeam = externalTeamMapper.toModel(externalTeamAO);
        externalTeamMapper.update(externalTeam, externalTeamAO);
        save(externalTeamAO);
        auditChange(user, originalExternalTeam, externalTeam);
        return externalTeamMapper.toModel(externalTeamAO);
    }

    private List<ExternalTeam> getExternalTeams(String criteria, Object ... criteriaParams) {
        final List<ExternalTeam> externalTeams = Lists.newArrayList();

        // Selects the columns named by ExternalTeam.fields() and streams rows through the
        // callback, which maps each row into the shared list.
        final Query query = Query.select(all(ExternalTeam.fields())).where(criteria, criteriaParams);

        ao.stream(ExternalTeamAO.class, query, new EntityStreamCallback<ExternalTeamAO, Long>() {
            @Override
            public void onRowRead(ExternalTeamAO externalTeamAO) {
                externalTeams.add(externalTeamMapper.toModel(externalTeamAO));
            }
        });

        return externalTeams;
    }

    private String folioClause() {
        return "FOLIO_ID = ?";
    }

    private String nonDeletedFolioClause() {
        return folioClause() + " AND " + notDeletedClause();
    }


    /**
     * Uses the unfiltered lookup, so rows that notDeletedClause() would exclude are passed to
     * delete as well.
     */
    public void deleteExternalTeamsOfFolio(Long folioId) {
        for (ExternalTeam externalTeam : getAllExternalTeams(folioId)) {
            delete(externalTeam);
        }
    }
}
