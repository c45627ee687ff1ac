/*
 * JAXB REST payload for a folio's scope settings: earned-value and completion options, the issue
 * filter, linked board, status list, progressive-earning rules, task-progress method, earned field
 * and total effort.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.FolioFilterEntry;
import com.pridedor.folio.web.rest.folio.JIRACustomFieldEntry;
import com.pridedor.folio.web.rest.folio.overview.TotalEffortEntry;

import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ScopeEntry extends RestTemplate
{

    @XmlElement
    public boolean withEarned;

    @XmlElement
    public boolean isCompletionBasedOnDays;

    @XmlElement
    public String completionRatioMethod;

    @XmlElement
    public FolioFilterEntry filterConfig;

    @XmlElement
    public LinkedBoardEntry linkedBoard;

    @XmlElement
    public List<StatusEntry> statuses;

    /**
     * canEdit and canEditRule are boxed, so they may be null and are then left out of the output,
     * unlike the primitive flags.
     */
    @XmlElement
    public Boolean canEdit;

    @XmlElement
    public Boolean canEditRule;

    /**
     * When this is false, progressivelyEarnedLabels presumably narrows which issues earn
     * progressively; the code here only carries both values.
     */
    @XmlElement
    public boolean allProgressivelyEarned;

    @XmlElement
    public Set<String> progressivelyEarnedLabels;
    
    @XmlElement
    public String taskProgressMethod;
    
    @XmlElement
    public JIRACustomFieldEntry earnedField;
    
    @XmlElement
    public TotalEffortEntry totalEffort;

}
