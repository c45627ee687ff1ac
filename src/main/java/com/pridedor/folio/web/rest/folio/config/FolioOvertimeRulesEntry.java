/*
 * JAXB REST payload for one folio's overtime rules and whether the caller may edit them.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioOvertimeRulesEntry extends RestTemplate
{
    @XmlElement
    public long folioId;
    @XmlElement
    public boolean canEdit;
    /**
     * Starts empty, so adding rules needs no null check and an empty list marshals with no rule
     * elements.
     */
    @XmlElement
    public List<OTRuleEditEntry> rules = Lists.newArrayList();
}
