/*
 * Base payload for team responses that carries a resource load and a flag for hiding data. The
 * flag reads as false whenever it was never set or was set to null.
 */
package com.pridedor.folio.web.rest.folio.team;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;

public class AbstractTeamEntry extends RestTemplate {
    @XmlElement
    public ResourceLoadEntry resourceLoad;

    @XmlElement
    private Boolean hideSensibleData; // false by default

    public boolean isHideSensibleData() {
        return hideSensibleData == null ? false : hideSensibleData;
    }

    public void setHideSensibleData(Boolean hideSensibleData) {
        this.hideSensibleData = hideSensibleData;
    }
}
