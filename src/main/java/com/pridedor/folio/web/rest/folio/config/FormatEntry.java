/*
 * JAXB REST payload describing one number and date format: date pattern, grouping and decimal
 * separator characters with their display strings, a localized type, and an edit flag.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.pridedor.folio.model.utils.LocalizedEnum;
import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FormatEntry extends RestTemplate
{
    @XmlElement
    public Long folioId;

    @XmlElement
    public String dateFormat;

    @XmlElement
    public char grouping;

    @XmlElement
    public char decimal;

    @XmlElement
    public LocalizedEnum type;

    @XmlElement
    public String groupingDisplay;

    @XmlElement
    public String decimalDisplay;

    @XmlElement
    public boolean canEdit;
}
