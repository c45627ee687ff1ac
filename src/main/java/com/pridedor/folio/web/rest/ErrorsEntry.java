/*
 * Error payload of a ResultEntry, with general messages and keyed ones. Either list stays null
 * when its source was empty.
 */
package com.pridedor.folio.web.rest;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ErrorsEntry extends RestTemplate {

    public ErrorsEntry() {
    }

    @XmlElement
    public List<ErrorEntry> errors;

    @XmlElement
    public List<ContextualErrorEntry> contextualErrors;
}
