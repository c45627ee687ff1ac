/*
 * A JAXB root element that pairs a user entry with a saved filter entry, each written as a child
 * element.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioConfigUserEntry extends RestTemplate {
	
	@XmlElement
	public UserEntry user;
	
	@XmlElement
	public SavedFilterEntry filter;
	
}
