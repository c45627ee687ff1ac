/*
 * A JAXB root element that carries one folio's full details: owner, dates, currency and budget,
 * permission flags, sync and calculation settings, linked board, custom field groups, portfolios
 * and the current filter. Every public field is bound as an element. The class holds data only and
 * has no behaviour of its own.
 */
package com.pridedor.folio.web.rest.folio;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.config.LinkedBoardEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportExportFormatEntry;
import com.pridedor.folio.web.rest.folio.team.ExternalTeamEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioEntry;
import com.pridedor.folio.web.rest.portfolio.PortfolioNameComparator;

import java.math.BigDecimal;
import java.util.List;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FolioEntry extends RestTemplate {
	
	@XmlElement
	public Long id;
	
	@XmlElement
	public String name;
	
	@XmlElement
	public UserEntry owner;
	
	/**
	 * The dates are plain strings, so their format depends on whatever fills them, not on this
	 * class.
	 */
	@XmlElement
	public String startDate;
	
	@XmlElement
	public String endDate;
	
	@XmlElement
	public String closedDate;
	
	@XmlElement
	public CurrencyEntry currency;
	
	@XmlElement
	public BigDecimal budget;
	
	/**
	 * Primitive booleans default to false, so a flag nobody sets is still written, as false.
	 */
	@XmlElement
	public boolean canEdit;
	
	@XmlElement
	public boolean canManageRates;
	
	@XmlElement
	public boolean warnBeforeEditingOwner;
	
	@XmlElement
	public String description;
	
	@XmlElement
	public String status;
	
	@XmlElement
	public boolean isSynchedWithJIRA;
	
	@XmlElement
	public boolean isApplyingUserRates;

	@XmlElement
	public Integer rateTableId;
	
	@XmlElement
	public boolean isSynchedWithTempo;

	@XmlElement
	public boolean isSynchedWithAccounts;
	
	@XmlElement
	public boolean isCompletionBasedOnDays;
	
	@XmlElement
	public boolean isUsingIso8061;
	
	@XmlElement
	public boolean withRevenue;
	
	@XmlElement
	public boolean withEarned;
	
	@XmlElement
	public int daysPerWeek;

	@XmlElement
	public double hoursPerDay;
	
	@XmlElement
	public ImportExportFormatEntry importExportFormats;

	@XmlElement
	public LinkedBoardEntry linkedBoard;
	
	/**
	 * Starts as an empty mutable list, so callers can add groups without checking for null.
	 */
	@XmlElement
	public List<CustomFieldGroup> customFieldGroups = Lists.newArrayList();
	
	@XmlElement
	public boolean canChangeStatus;
	
	/**
	 * Kept sorted by PortfolioNameComparator. A TreeSet drops any portfolio that the comparator
	 * reports as equal to one already present.
	 */
	@XmlElement
	public TreeSet<PortfolioEntry> portfolios = new TreeSet<PortfolioEntry>(new PortfolioNameComparator());
	
	/**
	 * Has no initializer, unlike customFieldGroups, so it stays null until something assigns it.
	 */
	@XmlElement
	public List<ExternalTeamEntry> externalTeams;
	
	@XmlElement
	public SavedFilterEntry currentFilter;
	
	@XmlElement
	public String effortFieldId;
	
	@XmlElement
	public String effortFieldName;
	
	@XmlElement
	public String effortFieldShortName;
	
	@XmlElement
	public String customer;
	
	@XmlElement
	public String completionRatioMethod;
	
}
