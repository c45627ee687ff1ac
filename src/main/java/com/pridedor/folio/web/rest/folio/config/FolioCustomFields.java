/*
 * JAXB REST payload carrying a folio's custom field groups together with whether the caller may
 * edit them.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioCustomFields extends RestTemplate
{
    @XmlElement
    public boolean canEdit;

    /**
     * Starts empty, so a folio without groups marshals with no group elements rather than failing.
     */
    @XmlElement
    public List<CustomFieldGroup> customFieldGroups = Lists.newArrayList();
}
