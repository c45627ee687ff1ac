/*
 * Payload that carries only an avatar id.
 */
package com.pridedor.folio.web.rest.folio.team;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AvatarEntry {
    @XmlElement
    public Long avatarId;
}
