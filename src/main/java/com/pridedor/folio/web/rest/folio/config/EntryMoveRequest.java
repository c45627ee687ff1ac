/*
 * Request body placing a moved entry either after the entry at a URI or at the First position.
 */
package com.pridedor.folio.web.rest.folio.config;

import java.net.URI;

import javax.xml.bind.annotation.XmlElement;

public class EntryMoveRequest
{

    public enum Position { First }

    @XmlElement
    public URI after;

    @XmlElement
    public Position position;
    
}
