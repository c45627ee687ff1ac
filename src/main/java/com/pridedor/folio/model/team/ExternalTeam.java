/*
 * Models a folio's link to an external team, holding that team's id, a commitment percentage and a
 * reporter user key. fields() lists the column names used when querying. createFieldsMap builds
 * the column-to-value map that is persisted. copyToFolio reuses that map to place the same link in
 * another folio under the acting user, and copy gives an unsaved duplicate of the audited values.
 */
package com.pridedor.folio.model.team;

import com.pridedor.folio.model.AbstractModel;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.Label;
import com.pridedor.folio.model.audit.Audited;
import com.pridedor.folio.model.audit.ReplicableModel;
import com.pridedor.folio.model.user.FolioUser;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

@Label("kt.folio.external.team")
public class ExternalTeam extends ReplicableModel<ExternalTeam> {
    public static final String FOLIO_ID = "FOLIO_ID";
    public static final String EXTERNAL_TEAM_ID = "EXTERNAL_TEAM_ID";
    public static final String COMMITMENT = "COMMITMENT";
    public static final String REPORTER = "REPORTER";

    /**
     * Shared unsaved instance with a commitment of 100 and no id, external team id or reporter; it
     * is a single static object, so calling setters on it changes it for every caller.
     */
    public static final ExternalTeam DUMMY = new ExternalTeam(null) {
        {
            setCommitment(BigDecimal.valueOf(100));
        }
    };

    /**
     * Returns the base model column names followed by this type's four, matching the keys that
     * createFieldsMap writes.
     */
    public static String[] fields() {
        return ArrayUtils.addAll(AbstractModel.fields(), FOLIO_ID, EXTERNAL_TEAM_ID, COMMITMENT, REPORTER);
    }

    @Audited @Label("kt.folio.external.team.id")
    private Integer externalTeamId;

    @Audited @Label("kt.folio.commitment")
    private BigDecimal commitment;

    private String reporter;

    public ExternalTeam(Long id) {
        super(id);
    }

    @Override
    public ExternalTeam copy() {
        ExternalTeam externalTeam = new ExternalTeam(null);
        externalTeam.setCommitment(commitment);
        externalTeam.setExternalTeamId(this.externalTeamId);
        return externalTeam;
    }

    public void setExternalTeamId(Integer externalTeamId) {
        this.externalTeamId = externalTeamId;
    }

    public Integer getExternalTeamId() {
        return externalTeamId;
    }

    public void setCommitment(BigDecimal commitment) {
        this.commitment = commitment;
    }

    public BigDecimal getCommitment() {
        return commitment;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    /**
     * Keys are the column-name constants. The commitment must be non-null because it is turned
     * into a double, so 50 becomes 50.0, matching the Double column on ExternalTeamAO.
     */
    public static Map<String, Object> createFieldsMap(Long folioId, Integer externalTeamId, BigDecimal commitment, String reporter) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(FOLIO_ID, folioId);
        map.put(EXTERNAL_TEAM_ID, externalTeamId);
        map.put(COMMITMENT, commitment.doubleValue());
        map.put(REPORTER, reporter);
        return map;
    }

    /**
     * Points the copy at the destination folio's id and records the acting user's key as reporter;
     * the external team id and commitment come from this instance.
     */
    public Map<String, Object> copyToFolio(FolioUser user, Folio destination) {
        return createFieldsMap(destination.getId(), externalTeamId, commitment, user.getUserKey());
    }

}
