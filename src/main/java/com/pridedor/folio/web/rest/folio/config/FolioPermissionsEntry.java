/*
 * JAXB REST payload for a folio's permission settings. admins and rates reuse the same admin-list
 * type, each with its own folioId and user list.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioPermissionsEntry extends RestTemplate
{
    @XmlElement
    public long folioId;
    @XmlElement
    public boolean canEdit;
    @XmlElement
    public boolean isHidingEmptyPortfolios;
    @XmlElement
    public FolioAdminsEntry admins;
    @XmlElement
    public FolioAdminsEntry rates;  
}
