/*
 * Groups error entries under one context id, and ResultEntry fills one for each keyed error.
 */
package com.pridedor.folio.web.rest;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ContextualErrorEntry extends RestTemplate {

    @XmlElement
    String contextId;

    @XmlElement
    List<ErrorEntry> errors;

}
