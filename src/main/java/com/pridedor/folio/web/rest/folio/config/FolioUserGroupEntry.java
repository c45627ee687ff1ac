/*
 * JAXB REST payload listing the user groups tied to one folio; the list starts empty and is ready
 * for additions.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioUserGroupEntry extends RestTemplate
{
    @XmlElement
    public long folioId;
    @XmlElement
    public List<GroupEntry> groups = Lists.newArrayList();
}
