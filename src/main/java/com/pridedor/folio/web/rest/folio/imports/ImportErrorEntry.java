/*
 * Describes one row problem in an import result: the line, its classification fields and a
 * description of the error.
 */
package com.pridedor.folio.web.rest.folio.imports;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ImportErrorEntry extends RestTemplate {

    @XmlElement
    public int errorLine;

    @XmlElement
    public String category;

    @XmlElement
    public String type;

    @XmlElement
    public String name;

    @XmlElement
    public String errorDescription;
}
