/*
 * JAXB payload wrapping a folio's format entries with a nullable edit flag; unlike the classes
 * beside it, it does not extend RestTemplate.
 */
package com.pridedor.folio.web.rest.folio.config;

import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioFormatsEntry
{
    @XmlElement
    public Boolean canEdit;
    @XmlElement
    public List<FormatEntry> formatEntries = Lists.newArrayList();
}
