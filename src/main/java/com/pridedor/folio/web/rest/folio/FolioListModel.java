/*
 * A JAXB root element that wraps a list of folio summary entries; the list starts empty rather
 * than null.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioListModel extends RestTemplate {
	
	@XmlElement
	public List<FolioListEntry> folios = Lists.newArrayList();
	
}
