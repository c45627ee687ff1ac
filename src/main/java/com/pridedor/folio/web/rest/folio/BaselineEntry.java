/*
 * JAXB-bound baseline as sent over REST, with approver, creation text, edit permission and type.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.model.expense.Baseline;
import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BaselineEntry extends RestTemplate {
    @XmlElement
    public Long id;
    @XmlElement
    public String name;
    @XmlElement
    public String description;
    @XmlElement
    public UserEntry approvedBy;
    @XmlElement
    public String created;
    @XmlElement
    public boolean canEdit;
    @XmlElement
    public String type;

    /**
     * Copies only the approver key, name and description onto the model, so approvedBy must be
     * non-null. The id, created, canEdit and type fields are ignored.
     */
    public void update(final Baseline baseline) {
        baseline.setApprovedBy(approvedBy.userKey);
        baseline.setName(name);
        baseline.setDescription(description);
    }

}
