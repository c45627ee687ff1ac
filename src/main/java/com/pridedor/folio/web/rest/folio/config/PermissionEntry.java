/*
 * JAXB REST payload pairing a saved filter with its admin and user lists and an edit flag.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.FolioConfigUserEntry;
import com.pridedor.folio.web.rest.folio.SavedFilterEntry;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PermissionEntry extends RestTemplate
{

    @XmlElement
    public SavedFilterEntry currentFilter;

    @XmlElement
    public boolean canEdit;

    /**
     * admins and users both start as empty lists, so they can be filled without null checks and
     * marshal as empty lists when unused.
     */
    @XmlElement
    public List<FolioConfigUserEntry> admins = Lists.newArrayList();

    @XmlElement
    public List<FolioConfigUserEntry> users = Lists.newArrayList();

}
