/*
 * JSON data holder for one portfolio: its details, owner, currency, custom fields, revenue and
 * earned flags, dates and status, plus nested child portfolios. The children sit in a TreeSet
 * ordered by PortfolioNameComparator, so they serialize sorted by name ignoring case, with id
 * breaking ties. Two children with equal names and equal ids count as one entry.
 */
package com.pridedor.folio.web.rest.portfolio;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;

import java.util.List;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PortfolioEntry extends RestTemplate {
	@XmlElement
	public Long id;
	@XmlElement
	public String name;
	@XmlElement
	public String description;
	@XmlElement
	public UserEntry owner;
	@XmlElement
	public boolean warnBeforeEditingOwner;
	@XmlElement
	public String color;
	@XmlElement
	public boolean canEdit;
	@XmlElement
	public CurrencyEntry currency;
	@XmlElement
	public CustomFieldEntry rankingField;
	@XmlElement
	public List<CustomFieldEntry> customFieldValues;
	@XmlElement
	public TreeSet<PortfolioEntry> portfolios = new TreeSet<PortfolioEntry>(
			new PortfolioNameComparator());
	@XmlElement
	public boolean withRevenue;
	@XmlElement
	public boolean withEarned;
	@XmlElement
	public String startDate;
	@XmlElement
	public String endDate;
	@XmlElement
	public String status;
	/**
	 * Starts empty rather than null so callers can add names directly.
	 */
	@XmlElement
	public List<String> duplicateFolios = Lists.newArrayList();
}
