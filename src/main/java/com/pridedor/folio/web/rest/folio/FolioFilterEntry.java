/*
 * A JAXB root element that gives a folio's current saved filter, its edit flag and the id of its
 * linked board, which may be null.
 */
package com.pridedor.folio.web.rest.folio;

import com.pridedor.folio.web.rest.RestTemplate;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioFilterEntry extends RestTemplate {
	
	@XmlElement
	public SavedFilterEntry currentFilter;
	
	@XmlElement
	public boolean canEdit;
	
	@XmlElement
	public Long linkedBoardId;
	
}
