/*
 * A JAXB root element that holds one folio's summary, smaller than the full folio entry. Currency
 * is a plain string here, and the class adds team size, a deletion flag, folio type and custom
 * field values.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioNameComparator;

import java.math.BigDecimal;
import java.util.List;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class FolioListEntry extends RestTemplate {
	
	@XmlElement
	public Long id;
	
	@XmlElement
	public String name;
	
	@XmlElement
	public String startDate;
	
	@XmlElement
	public String endDate;
	
	@XmlElement
	public String closedDate;
	
	@XmlElement
	public String currency;
	
	@XmlElement
	public BigDecimal budget;
	
	@XmlElement
	public boolean canEdit;
	
	@XmlElement
	public UserEntry owner;
	
	@XmlElement
	public String status;
	
	@XmlElement
	public SavedFilterEntry filter;
	
	@XmlElement
	public int teamSize;
	
	/**
	 * These Booleans are boxed, so they can stay null, and JAXB then omits them instead of writing
	 * false.
	 */
	@XmlElement
	public Boolean withRevenue;
	
	@XmlElement
	public Boolean isDeleted;
	
	@XmlElement
	public String customer;
	
	/**
	 * Defaults to FOLIO, so only other folio types need to be set.
	 */
	@XmlElement
	public LinkContextEntry.FolioType folioType = LinkContextEntry.FolioType.FOLIO;
	
	@XmlElement
	public TreeSet<PortfolioEntry> portfolios = new TreeSet<PortfolioEntry>(new PortfolioNameComparator());
	
	@XmlElement
	public List<CustomFieldEntry> customFields = Lists.newArrayList();
	
	@XmlTransient
	public transient Folio folio;
	
}
