/*
 * Indices report payload holding baselines, per-date index entries, a tolerance, total planned
 * value and two flags.
 */
package com.pridedor.folio.web.rest.folio.report.indices;

import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.BaselineEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class IndicesReportEntry extends RestTemplate {

	@XmlElement
	public List<BaselineEntry> baselines;

	@XmlElement
	public List<IndicesEntry> indicesPerDateEntries = Lists.newArrayList();

	@XmlElement
	public Double tolerance;

	@XmlElement
	public BigDecimal totalPlannedValue;

	@XmlElement
	public boolean isBasedOnRevenue;

	@XmlElement
	public boolean hasEarnedScheduleIndices;


	/**
	 * Serialized as a derived element. It returns the type labels of the first date's indices in
	 * their list order, or an empty list when there are no dates. The other dates are not read.
	 */
	@XmlElement
	public List<IndexEntry.TypeEntry> getIndexTypes() {
		final List<IndexEntry.TypeEntry> indexTypes = Lists.newArrayList();
		if (!indicesPerDateEntries.isEmpty()) {
			final List<IndexEntry> indices = indicesPerDateEntries.get(0).getIndices();
			for (IndexEntry indexEntry : indicesPerDateEntries.get(0).getIndices()) {
				indexTypes.add(indexEntry.type);
			}
		}
		return indexTypes;
	}
}
