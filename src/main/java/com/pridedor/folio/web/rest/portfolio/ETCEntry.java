/*
 * JSON data holder for an ETC result: an id, a date as a string, an over-budget flag, and the
 * folio type from LinkContextEntry.
 */
package com.pridedor.folio.web.rest.portfolio;

import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ETCEntry extends RestTemplate {
	@XmlElement
	public Long id;
	@XmlElement
	public String etcDate;
	@XmlElement
	public boolean overBudget;
	@XmlElement
	public LinkContextEntry.FolioType folioType;
}
