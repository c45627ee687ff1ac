/*
 * Holds one error message as a serializable element, and ResultEntry builds one of these per
 * message.
 */
package com.pridedor.folio.web.rest;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ErrorEntry extends RestTemplate {

    public ErrorEntry() {
    }

    @XmlElement
    public String message;


}
