/*
 * Serialized wrapper that groups ChangeEntry records into one history response.
 */
package com.pridedor.folio.web.rest.folio.audit;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class HistoryEntry extends RestTemplate {

    /**
     * Starts empty so callers can append changes without a null check.
     */
    @XmlElement
    public List<ChangeEntry> changes = Lists.newArrayList();
 
    
}
