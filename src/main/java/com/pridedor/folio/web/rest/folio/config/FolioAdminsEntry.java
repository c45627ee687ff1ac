/*
 * JAXB REST payload listing the admin users of one folio, identified by folioId.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.FolioConfigUserEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioAdminsEntry extends RestTemplate
{

    @XmlElement
    public long folioId;

    /**
     * Starts as an empty list, so callers can add admins without a null check.
     */
    @XmlElement
    public List<FolioConfigUserEntry> admins = Lists.newArrayList();

}
