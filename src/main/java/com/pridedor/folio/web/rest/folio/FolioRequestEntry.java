/*
 * A JAXB root element that holds the folio settings a client submits. It takes references by id or
 * key (saved filter, custom field, rapid view, price table, owner), workload and holiday schemes,
 * label, project and team sets, and number and date formatting. It also covers reserve,
 * contingency and tolerance, currency, budget, sync flags, and agile and portfolio data.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.client.agile.AgileEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.folio.web.rest.tempo.HolidaySchemeEntry;
import com.pridedor.folio.web.rest.tempo.WorkloadSchemeEntry;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioRequestEntry extends RestTemplate {
	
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
	public Long savedFilterId;
	
	@XmlElement
	public Long customFieldId;
	
	@XmlElement
	public Long rapidViewId;
	
	@XmlElement
	public Integer priceTableId;
	
	@XmlElement
	public WorkloadSchemeEntry workloadScheme;
	
	@XmlElement
	public HolidaySchemeEntry holidayScheme;
	
	@XmlElement
	public String earnedFieldId;
	
	@XmlElement
	public Set<String> partialEVLabels;
	
	@XmlElement
	public Set<String> capitalizedIssuesLabels;
	
	@XmlElement
	public Set<String> projectIds;
	
	@XmlElement
	public Set<String> projectKeys;
	
	@XmlElement
	public Set<String> teamIds;
	
	/**
	 * A char that is never set holds the zero character, so a missing separator looks the same as
	 * one sent as that character.
	 */
	@XmlElement
	public char decimalSeparator;
	
	@XmlElement
	public char groupingSeparator;
	
	@XmlElement
	public String dateFormat;
	
	@XmlElement
	public String description;
	
	@XmlElement
	public Double reserve;
	
	@XmlElement
	public Double contingency;
	
	@XmlElement
	public Double tolerance;
	
	@XmlElement
	public BigDecimal targetedUnits;
	
	@XmlElement
	public String currencyCode;
	
	@XmlElement
	public BigDecimal budget;
	
	@XmlElement
	public String ownerUserKey;
	
	/**
	 * Starts as an empty array, so readers can iterate over it without checking for null.
	 */
	@XmlElement
	public String[] dates = new String[] {};
	
	/**
	 * The flags from here on are boxed, so null marks a flag the request left out. The primitive
	 * allProgressivelyEarned and isHidingEmptyPortfolios instead fall back to false.
	 */
	@XmlElement
	public Boolean isSynchedWithJIRA;
	
	@XmlElement
	public Boolean isApplyingUserRates;
	
	@XmlElement
	public Boolean isSynchedWithTempo;

	@XmlElement
	public Boolean isSynchedWithAccounts;
	
	@Deprecated
	@XmlElement
	public Boolean isCompletionBasedOnDays;
	
	@XmlElement
	public String completionRatioMethod;
	
	@XmlElement
	public Boolean withRevenue;
	
	@XmlElement
	public Boolean withEarned;
	
	/**
	 * Created up front, so nested agile values can be read without checking for null first.
	 */
	@XmlElement
	public AgileEntry agile = new AgileEntry();
	
	@XmlElement
	public boolean allProgressivelyEarned;
	
	@XmlElement
	public String taskProgressMethod;
	
	@XmlElement
	public List<CustomFieldEntry> customFieldValues = Lists.newArrayList();
	
	/**
	 * A plain list with no initializer, so it is null unless it is sent or set. The folio entry
	 * keeps its portfolios in a sorted set instead.
	 */
	@XmlElement
	public List<PortfolioEntry> portfolios;
	
	@XmlElement
	public String jqlFilter;
	
	@XmlElement
	public boolean isHidingEmptyPortfolios;
	
	@XmlElement
	public String customer;
	
	@XmlElement
	public String fiscalYear;
	
}
