/*
 * Join entity in OTRULETOFOLIO linking one overtime rule to one folio. It backs
 * OTRuleAO.getFolios, and OTRuleDao.delete removes its rows by rule id.
 */
package com.pridedor.folio.model.expense;

import com.pridedor.folio.model.Entity;
import com.pridedor.folio.model.FolioAO;

import net.java.ao.schema.Table;

@Table("OTRULETOFOLIO")
public interface OTRuleToFolioAO extends Entity {

    void setFolio(FolioAO folio);

    FolioAO getFolio();

    void setOTRule(OTRuleAO otRule);

    OTRuleAO getOTRule();
}
